CREATE TABLE infopages (
    id INTEGER PRIMARY KEY,
    name TEXT,
    html TEXT,
    type TEXT,
    url TEXT,
    openNativeAppSchema INTEGER,
    nativeAppSchemaUri TEXT,
    permissionGroup INTEGER,
    sponsorCampaign INTEGER,
    _dataversion TEXT,
    _namespace INTEGER
);

CREATE TABLE games_secondaryinfopages (
    games_id INTEGER,
    secondaryinfopages INTEGER,
    seqNo INTEGER
);

CREATE TABLE trophies_secondaryinfopages (
    trophies_id INTEGER,
    secondaryinfopages INTEGER,
    seqNo INTEGER
);
