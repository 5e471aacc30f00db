// Stand-in for the POS host: a unit of work configured by setters and run by finish().
package hr.taltalix.common.processor;

public interface Processor {
    void finish() throws ProcessorException;
}
