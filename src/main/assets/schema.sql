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

CREATE TABLE exhibitors (
    id INTEGER PRIMARY KEY,
    name TEXT,
    fullDescription TEXT,
    email TEXT,
    phone TEXT,
    www TEXT,
    street TEXT,
    town TEXT,
    postcode TEXT,
    country TEXT,
    _dataversion TEXT,
    _namespace INTEGER
);

CREATE TABLE exhibitors_locations (
    exhibitors_id INTEGER,
    locations INTEGER
);

CREATE TABLE sessions_exhibitors (
    sessions_id INTEGER,
    exhibitors INTEGER
);

CREATE TABLE products (
    id INTEGER PRIMARY KEY,
    exhibitor INTEGER,
    name TEXT,
    feedbackUrl TEXT,
    survey INTEGER
);

CREATE TABLE sessions (
    id INTEGER PRIMARY KEY,
    name TEXT,
    track TEXT,
    feedbackUrl TEXT,
    survey INTEGER
);

CREATE TABLE subsessions (
    id INTEGER PRIMARY KEY,
    name TEXT,
    feedbackUrl TEXT,
    survey INTEGER
);

CREATE TABLE downloadables (
    id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE exhibitors_downloadables (
    exhibitors_id INTEGER,
    downloadables INTEGER
);

CREATE TABLE products_downloadables (
    products_id INTEGER,
    downloadables INTEGER
);

CREATE TABLE activitystream (
    id INTEGER PRIMARY KEY,
    author TEXT,
    text TEXT,
    visitorId INTEGER,
    entity TEXT,
    entityId INTEGER,
    favourited INTEGER,
    created TEXT
);

CREATE TABLE games (
    id INTEGER PRIMARY KEY,
    name TEXT,
    image TEXT,
    _dataversion TEXT,
    _namespace INTEGER
);

CREATE TABLE surveys (
    id INTEGER PRIMARY KEY,
    url TEXT,
    permissionGroup INTEGER,
    _dataversion TEXT,
    _namespace INTEGER
);

CREATE TABLE submittedsurveys (
    id INTEGER PRIMARY KEY
);
