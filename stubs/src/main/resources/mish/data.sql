INSERT INTO paycard (id, broj_kartice, basic_number, cvor, prepaid, iznos, pin, ponistena, cjenik_gas_id, cjenik_sifra,
        stopa_popusta_1, stopa_popusta_2, gost_id, agencija_id, adresa_id, organizacijska_jedinica_id, smjestajni_objekt_id) VALUES
    (1, '1001', '1001', 'HOTEL', FALSE, 500.00, NULL,   FALSE, 20,   'C2', 10,   0,    1,    NULL, NULL, 1, 1),
    (2, '1002', '1002', 'HOTEL', FALSE, -1,     '1234', FALSE, NULL, NULL, NULL, NULL, NULL, 1,    NULL, 1, 1),
    (3, '1003', '1003', 'HOTEL', FALSE, 5.00,   NULL,   FALSE, NULL, NULL, NULL, NULL, NULL, NULL, 1,    1, 1),
    (4, '2001', '2001', 'HOTEL', TRUE,  100.00, NULL,   FALSE, NULL, NULL, NULL, NULL, 1,    NULL, NULL, 1, 1),
    (5, '2002', '2002', 'HOTEL', TRUE,  0.00,   NULL,   FALSE, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, 1),
    (6, '2003', '2003', 'HOTEL', TRUE,  3.00,   NULL,   FALSE, NULL, NULL, NULL, NULL, 1,    NULL, NULL, 1, 1),
    (7, '3001', '3001', 'HOTEL', FALSE, 500.00, NULL,   TRUE,  NULL, NULL, NULL, NULL, 1,    NULL, NULL, 1, 1),
    (8, '4001', '4001', 'HOTEL', FALSE, -1,     NULL,   FALSE, NULL, NULL, NULL, NULL, 1,    NULL, NULL, 1, 1);

INSERT INTO veza_vn_np_adresa (rbr_prefiks, sifra_vn) VALUES ('AB', 'ADR');
