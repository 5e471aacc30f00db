// Stand-in for the POS host: its own reads and writes of the MISH pay-card database (the host
// takes prepaid amounts off the cards).
package hr.taltalix.pos.data;

import java.math.BigDecimal;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class MishKarticaDao {
    private JdbcTemplate jdbcTemplate;

    public void setDataSource(DataSource dataSource) {
        jdbcTemplate = new JdbcTemplate(dataSource);
    }

    public boolean isAktivna(String brojKartice) {
        Integer broj = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM paycard WHERE broj_kartice = ? AND NOT ponistena", Integer.class, brojKartice);
        return broj > 0;
    }

    /**
     * The prepaid amount of an active prepaid card, or null when there is no such card.
     */
    public BigDecimal findPrepaidIznos(String brojKartice) {
        List<BigDecimal> iznosi = jdbcTemplate.queryForList("SELECT iznos FROM paycard WHERE broj_kartice = ? AND prepaid AND NOT ponistena",
                BigDecimal.class, brojKartice);
        return iznosi.isEmpty() ? null : iznosi.get(0);
    }

    public void umanjiIznos(String brojKartice, BigDecimal iznos) {
        jdbcTemplate.update("UPDATE paycard SET iznos = iznos - ? WHERE broj_kartice = ?", iznos, brojKartice);
    }
}
