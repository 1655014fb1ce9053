CREATE KEYSPACE IF NOT EXISTS cowdata
    WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};

CREATE TABLE IF NOT EXISTS cowdata.cowresultdata (
    id text PRIMARY KEY,
    datatime int,
    mgx text,
    sgx text,
    mrx text,
    srx text,
    mry text,
    sry text,
    mlatitude text,
    mlongitude text,
    kafkaloadtime text,
    stormglobaltreatmenttime text,
    totaltreatmenttime text,
    behavior text
);
