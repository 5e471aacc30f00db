/*
 * Reads, charges and reverses pay cards with plain SQL through one JdbcTemplate built from the
 * injected DataSource. findPayCard and findPin build their WHERE clause and argument list together
 * through cvorFilter, so placeholders and values stay in step. A charge and its reversal each
 * insert a pka_kar_rn row through insertPkaKarRn and then move the card amount, skipping cards
 * whose amount is -1. In findPayCard, saveNaplataRacuna and stornoRacun, DataAccessException is
 * rethrown as ServiceException.
 */
package hr.taltalix.paycardplugin.model;

import hr.taltalix.common.UserException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.model.data.PayCard;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import javax.sql.DataSource;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * PaycardService on the MISH tables paycard, pka_kar_rn and veza_vn_np_adresa through JdbcTemplate.
 */
public class PaycardServiceImpl implements PaycardService {
    /**
     * Used only for the UserException message when a card cannot be voided.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Paycard");

    /** A card amount of -1 means unlimited. */
    private static final BigDecimal NEOGRANICEN_IZNOS = BigDecimal.valueOf(-1L);

    /**
     * PAYCARD_MAPPER reads these columns by name, so a column added here must also be read there,
     * and the reverse.
     */
    private static final String PAYCARD_COLUMNS = "id, broj_kartice, basic_number, cvor, prepaid, iznos, nepovratni_iznos, "
            + "cjenik_gas_id, cjenik_sifra, stopa_popusta_1, stopa_popusta_2, gost_id, agencija_id, adresa_id";

    /**
     * Nullable id columns go through getLong so SQL NULL stays null, whereas rs.getLong alone
     * would give 0; id itself is read directly.
     */
    private static final RowMapper<PayCard> PAYCARD_MAPPER = (rs, rowNum) -> {
        PayCard payCard = new PayCard();
        payCard.setId(rs.getLong("id"));
        payCard.setBrojKartice(rs.getString("broj_kartice"));
        payCard.setBasicPaycardNumber(rs.getString("basic_number"));
        payCard.setCvor(rs.getString("cvor"));
        payCard.setPrepaid(rs.getBoolean("prepaid"));
        payCard.setIznosNaKartici(rs.getBigDecimal("iznos"));
        payCard.setNepovratniIznos(rs.getBigDecimal("nepovratni_iznos"));
        payCard.setCjenikGasId(getLong(rs, "cjenik_gas_id"));
        payCard.setCjenikSifra(rs.getString("cjenik_sifra"));
        payCard.setStopaPopusta1(rs.getBigDecimal("stopa_popusta_1"));
        payCard.setStopaPopusta2(rs.getBigDecimal("stopa_popusta_2"));
        payCard.setGostId(getLong(rs, "gost_id"));
        payCard.setAgencijaId(getLong(rs, "agencija_id"));
        payCard.setAdresaId(getLong(rs, "adresa_id"));
        return payCard;
    };

    /**
     * Null until setDataSource is called, which must happen before any other method.
     */
    private JdbcTemplate jdbcTemplate;

    public void setDataSource(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public PayCard findPayCard(Kasa kasa, String brojKartice, String cvor, BigDecimal iznos) throws ServiceException {
        try {
            // brojKartice is added first because its placeholder comes first; cvorFilter then
            // appends the cvor value for the placeholder it adds.
            List<Object> args = new ArrayList<>();
            args.add(brojKartice);
            String sql = "SELECT " + PAYCARD_COLUMNS + " FROM paycard WHERE broj_kartice = ? AND ponistena = FALSE"
                    + cvorFilter(cvor, args);
            List<PayCard> cards = jdbcTemplate.query(sql, PAYCARD_MAPPER, args.toArray());
            if (cards.isEmpty()) {
                return null;
            }
            PayCard payCard = cards.get(0);
            // Prepaid amounts are judged later, by the prepaid payment.
            if (!payCard.isPrepaid() && iznos != null && isOgranicen(payCard.getIznosNaKartici())
                    && payCard.getIznosNaKartici().compareTo(iznos) < 0) {
                // Example: a postpaid card holding 5.00 asked for 5.01 compares below and gives
                // null, while asked for 5.00 it is returned; an amount of -1 or a null iznos skips
                // the check.
                return null;
            }
            return payCard;
        } catch (DataAccessException e) {
            // The card number goes into the message so the failing lookup can be told apart.
            throw new ServiceException("Pay card " + brojKartice + " could not be read: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean isPotrebanPin(Kasa kasa, Long paycardId, String cvor) {
        String pin = findPin(paycardId, cvor);
        // A NULL and an empty pin both mean no PIN; an unknown id, or a given cvor that differs
        // from the card's, also gives false.
        return pin != null && !pin.isEmpty();
    }

    @Override
    public boolean isPinIspravan(Kasa kasa, Long paycardId, String cvor, char[] pin) {
        String stored = findPin(paycardId, cvor);
        // Arrays.equals compares length and every character, so "123" against a stored "1234"
        // fails; a missing stored PIN or a null entered PIN fails too.
        return pin != null && stored != null && Arrays.equals(stored.toCharArray(), pin);
    }

    @Override
    public DetaljNaplate[] saveNaplataRacuna(NaplataRacuna naplataRacuna, Long paycardId, String cvor, char[] pin,
                                             Long cjenikGasId) throws ServiceException {
        try {
            // The card row is read first so an unknown id throws before any charge row is written.
            List<Map<String, Object>> cards = jdbcTemplate.queryForList(
                    "SELECT organizacijska_jedinica_id, smjestajni_objekt_id FROM paycard WHERE id = ?", paycardId);
            if (cards.isEmpty()) {
                throw new ServiceException("Pay card " + paycardId + " does not exist");
            }
            BigDecimal total = naplataRacuna.getTotal();
            long pkaKarRnId = insertPkaKarRn(paycardId, naplataRacuna.getRacunId(), total, cvor, cjenikGasId);
            // Runs after the insert; the "iznos <> -1" condition leaves unlimited cards at -1.
            // Example: 500.00 charged 120.50 becomes 379.50.
            jdbcTemplate.update("UPDATE paycard SET iznos = iznos - ? WHERE id = ? AND iznos <> -1", total, paycardId);

            Map<String, Object> card = cards.get(0);
            // Details come in a fixed order: charge row id, then organizacijska_jedinica_id, then
            // smjestajni_objekt_id; String.valueOf turns a NULL column into the text "null".
            return new DetaljNaplate[] {
                    new DetaljNaplate(DetaljiNaplateEnum.PKA_KAR_RN_ID.getName(), String.valueOf(pkaKarRnId)),
                    new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_ORGANIZACIJSKA_JEDINICA_ID.getName(),
                            String.valueOf(card.get("organizacijska_jedinica_id"))),
                    new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_SMJESTAJNI_OBJEKT_ID.getName(),
                            String.valueOf(card.get("smjestajni_objekt_id")))
            };
        } catch (DataAccessException e) {
            throw new ServiceException("Charge on pay card " + paycardId + " could not be saved: " + e.getMessage(), e);
        }
    }

    @Override
    public DetaljNaplate[] stornoRacun(Racun racun, String brojKartice, Long ojId, Long cjenikGasId) throws ServiceException {
        try {
            // Only charges of this card number on the cancelled bill that have no storno_id yet
            // are found, oldest id first, so a second reversal of the same bill finds nothing and
            // throws.
            List<Map<String, Object>> charges = jdbcTemplate.queryForList(
                    "SELECT r.id, r.paycard_id, r.iznos, r.cvor FROM pka_kar_rn r JOIN paycard p ON p.id = r.paycard_id"
                            + " WHERE p.broj_kartice = ? AND r.racun_id = ? AND r.storno_id IS NULL ORDER BY r.id",
                    brojKartice, racun.getStorniraniRacunId());
            if (charges.isEmpty()) {
                throw new ServiceException("No charge on pay card " + brojKartice + " for bill " + racun.getStorniraniRacunId());
            }
            Map<String, Object> charge = charges.get(0);
            // Going through Number accepts whichever integral type the driver returns for the id
            // column.
            Long paycardId = ((Number) charge.get("paycard_id")).longValue();
            BigDecimal iznos = (BigDecimal) charge.get("iznos");

            // The reversal row carries the new bill's id, the negated amount and the original
            // cvor; the original row then points to it through storno_id, and the amount goes back
            // unless it is -1. Example: 379.50 plus 120.50 is 500.00 again.
            long stornoId = insertPkaKarRn(paycardId, racun.getId(), iznos.negate(), (String) charge.get("cvor"), cjenikGasId);
            jdbcTemplate.update("UPDATE pka_kar_rn SET storno_id = ? WHERE id = ?", stornoId, charge.get("id"));
            jdbcTemplate.update("UPDATE paycard SET iznos = iznos + ? WHERE id = ? AND iznos <> -1", iznos, paycardId);

            return new DetaljNaplate[] {
                    new DetaljNaplate(DetaljiNaplateEnum.STORNO_PKA_KAR_RN_ID.name(), String.valueOf(stornoId))
            };
        } catch (DataAccessException e) {
            throw new ServiceException("Charge on pay card " + brojKartice + " could not be reversed: " + e.getMessage(), e);
        }
    }

    @Override
    public Map<String, String> getVezaVnNpAdresa() {
        // LinkedHashMap keeps the ORDER BY order; if a prefix occurs twice the later row's code
        // wins, and an empty table gives an empty map.
        Map<String, String> veza = new LinkedHashMap<>();
        jdbcTemplate.query("SELECT rbr_prefiks, sifra_vn FROM veza_vn_np_adresa ORDER BY rbr_prefiks",
                rs -> {
                    veza.put(rs.getString("rbr_prefiks"), rs.getString("sifra_vn"));
                });
        return veza;
    }

    @Override
    public void ponistiGantnerNarukvicu(Kasa kasa, String brojKartice) {
        // Only a card not yet voided is updated, so voiding the same number twice, or an unknown
        // number, updates 0 rows and throws.
        int updated = jdbcTemplate.update(
                "UPDATE paycard SET ponistena = TRUE WHERE broj_kartice = ? AND ponistena = FALSE", brojKartice);
        if (updated == 0) {
            throw new UserException(BUNDLE, "error.karticaNijeValjana");
        }
    }

    private String findPin(Long paycardId, String cvor) {
        List<Object> args = new ArrayList<>();
        args.add(paycardId);
        String sql = "SELECT pin FROM paycard WHERE id = ?" + cvorFilter(cvor, args);
        // Null when no row matches, including when a cvor is given and differs from the card's.
        List<String> pins = jdbcTemplate.queryForList(sql, String.class, args.toArray());
        return pins.isEmpty() ? null : pins.get(0);
    }

    private long insertPkaKarRn(Long paycardId, Long racunId, BigDecimal iznos, String cvor, Long cjenikGasId) {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        // The statement asks the driver for the generated "id" column, which keyHolder.getKey
        // reads back as the new row's id.
        jdbcTemplate.update(con -> {
            PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO pka_kar_rn (paycard_id, racun_id, iznos, cvor, cjenik_gas_id) VALUES (?, ?, ?, ?, ?)",
                    new String[] {"id"});
            new ArgumentPreparedStatementSetter(new Object[] {paycardId, racunId, iznos, cvor, cjenikGasId}).setValues(ps);
            return ps;
        }, keyHolder);
        return keyHolder.getKey().longValue();
    }

    /** Adds "AND cvor = ?" and its argument when a cvor is given; a null cvor is not filtered on. */
    private static String cvorFilter(String cvor, List<Object> args) {
        // A non-null cvor appends both the clause and its value, so callers must add the earlier
        // arguments before calling this.
        if (cvor == null) {
            return "";
        }
        args.add(cvor);
        return " AND cvor = ?";
    }

    private static boolean isOgranicen(BigDecimal iznos) {
        // compareTo ignores scale, so -1.00 counts as unlimited just like -1; a null amount is
        // also treated as not limited.
        return iznos != null && iznos.compareTo(NEOGRANICEN_IZNOS) != 0;
    }

    private static Long getLong(ResultSet rs, String column) throws SQLException {
        long value = rs.getLong(column);
        // wasNull must be asked right after getLong, since it reports on the last column read.
        return rs.wasNull() ? null : value;
    }
}
