// Stand-in for the POS host: a processor's life cycle. Setters take the inputs, then finish()
// runs checkFinish and doProcessorStuff; a processor cannot be changed while it runs, and may be
// set up and run again afterwards.
package hr.taltalix.common.processor;

public abstract class AbstractProcessor implements Processor {
    private boolean running;

    protected void checkProcessorState() {
        if (running) {
            throw new IllegalStateException(getClass().getSimpleName() + " is running");
        }
    }

    protected void checkFinish() throws ProcessorException {
    }

    protected abstract void doProcessorStuff() throws ProcessorException;

    @Override
    public void finish() throws ProcessorException {
        checkFinish();
        running = true;
        try {
            doProcessorStuff();
        } finally {
            running = false;
        }
    }
}
