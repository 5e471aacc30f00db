// Stand-in for the POS host: listens to a dialog's OK and Cancel.
package hr.taltalix.common.ui;

public interface CommitCancelListener<T> {
    void onCommit(CommitEvent<T> e);

    void onCancel(CancelEvent e);
}
