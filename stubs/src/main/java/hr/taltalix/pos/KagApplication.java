// Stand-in for the POS host: the application, its beans, its window and its MISH connection.
package hr.taltalix.pos;

import hr.taltalix.pos.model.KasaController;
import hr.taltalix.pos.ui.PosFrameWindow;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class KagApplication implements ApplicationContextAware {
    private final PosFrameWindow posFrameWindow = new PosFrameWindow();
    private ApplicationContext applicationContext;
    private KasaController kasaController;
    private DataSource mishDataSource;
    private String shema;

    /**
     * True while the MISH database answers.
     */
    public boolean hasMishConnection() {
        try (Connection connection = mishDataSource.getConnection()) {
            return connection.isValid(2);
        } catch (SQLException e) {
            return false;
        }
    }

    public Object getBean(String naziv) {
        return applicationContext.getBean(naziv);
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public PosFrameWindow getPosFrameWindow() {
        return posFrameWindow;
    }

    public KasaController getKasaController() {
        return kasaController;
    }

    public void setKasaController(KasaController kasaController) {
        this.kasaController = kasaController;
    }

    public boolean isAnyPMSEnabled() {
        return kasaController.isAnyPMSEnabled();
    }

    public void setMishDataSource(DataSource mishDataSource) {
        this.mishDataSource = mishDataSource;
    }

    public String getShema() {
        return shema;
    }

    public void setShema(String shema) {
        this.shema = shema;
    }
}
