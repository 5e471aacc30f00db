// Stand-in for Opera PMS: the guests a request found.
package hr.taltalix.pos.pms.opera;

import java.util.List;

public class OperaPMSPostList {
    private final List<OperaPMSPostListItem> listItems;

    public OperaPMSPostList(List<OperaPMSPostListItem> listItems) {
        this.listItems = listItems;
    }

    public List<OperaPMSPostListItem> getListItems() {
        return listItems;
    }
}
