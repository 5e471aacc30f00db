package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.processor.Processor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;

import java.math.BigDecimal;

/**
 * The Interface PaycardRacunProcessor.
 */
public interface PaycardRacunProcessor extends Processor {

    /**
     * Sets the kasa.
     *
     * @param kasa the new kasa.
     * @throws ProcessorException the processor exception
     */
    void setKasa(Kasa kasa) throws ProcessorException;

    /**
     * Sets the racun.
     *
     * @param racun the new racun.
     * @throws ProcessorException the processor exception
     */
    void setRacun(Racun racun) throws ProcessorException;

    /**
     * Sets the naplata racun.
     *
     * @param naplataRacuna the new naplata racun.
     * @throws ProcessorException the processor exception
     */
    void setNaplataRacuna(NaplataRacuna naplataRacuna) throws ProcessorException;

    /**
     * Sets the stopa popusta 1.
     *
     * @param stopaPopusta1 the new stopa popusta 1.
     * @throws ProcessorException the processor exception
     */
    void setStopaPopusta1(BigDecimal stopaPopusta1) throws ProcessorException;

    /**
     * Sets the stopa popusta 2.
     *
     * @param stopaPopusta2 the new stopa popusta 2.
     * @throws ProcessorException the processor exception
     */
    void setStopaPopusta2(BigDecimal stopaPopusta2) throws ProcessorException;


    /**
     * Sets paycard vrsta naplate cjenik.
     *
     * @param paycardCVN paycard vrsta naplate cjenik
     */
    void setPaycardCVN(CjenikVrstaNaplate paycardCVN);

}
