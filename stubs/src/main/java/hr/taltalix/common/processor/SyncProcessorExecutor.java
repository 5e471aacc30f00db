// Stand-in for the POS host: runs a processor on the calling thread.
package hr.taltalix.common.processor;

public class SyncProcessorExecutor {
    public void executeProcessor(Processor processor) {
        processor.finish();
    }
}
