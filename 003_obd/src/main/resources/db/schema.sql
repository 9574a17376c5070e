-- 启动所需的表（列名与实体属性同名）
CREATE TABLE IF NOT EXISTS organization (
    organizationId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    organizationName VARCHAR(64),
    parentId INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS user (
    userId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    parentId INT NOT NULL DEFAULT 0,
    userName VARCHAR(64) NOT NULL,
    password VARCHAR(128),
    phone VARCHAR(32),
    emailAddress VARCHAR(128),
    stateType INT NOT NULL DEFAULT 0,
    userRights INT,
    money INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vehicle (
    vehicleId BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    organizationId INT,
    userId INT,
    plate VARCHAR(32),
    plateColor VARCHAR(16),
    vin VARCHAR(32),
    frameNo VARCHAR(32),
    sim VARCHAR(32),
    iccId VARCHAR(32),
    imei VARCHAR(32),
    equipmentNumber VARCHAR(32),
    vehicleType INT,
    vType VARCHAR(32),
    engineType VARCHAR(64),
    fuelType INT,
    emissionStandard INT,
    model VARCHAR(64),
    ownerName VARCHAR(64),
    ownerPhone VARCHAR(32),
    ownerAddress VARCHAR(255),
    productionTime VARCHAR(32),
    addVehicleTime VARCHAR(32),
    activeTime DATETIME,
    expireDate DATETIME,
    renewNum INT,
    ureaBox VARCHAR(16),
    checkType INT,
    totalNo INT
);

CREATE TABLE IF NOT EXISTS cursor_vehicle (
    vehicleId BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    userId INT,
    organizationId INT,
    organizationName VARCHAR(64),
    vin VARCHAR(32),
    equipmentNumber VARCHAR(32),
    plate VARCHAR(32),
    ureaBox VARCHAR(16),
    vehicleCompany VARCHAR(64),
    weight VARCHAR(32),
    sim VARCHAR(32),
    plateColor VARCHAR(16),
    engineType VARCHAR(64),
    frameNo VARCHAR(32),
    ownerName VARCHAR(64),
    ownerPhone VARCHAR(32),
    imei VARCHAR(32),
    iccId VARCHAR(32),
    productionTime VARCHAR(32),
    annualMoney VARCHAR(32),
    brand VARCHAR(64),
    model VARCHAR(64),
    industryType VARCHAR(64),
    displacement VARCHAR(32),
    ratedPower VARCHAR(32),
    totalNoString VARCHAR(32),
    totalNo INT,
    maxQuality VARCHAR(32),
    ownerAddress VARCHAR(255),
    addVehicleTime VARCHAR(32),
    vehicleType INT,
    fuelType INT,
    emissionStandard INT,
    excelNum INT,
    errorTip VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS vehicle_model (
    modelId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    model VARCHAR(64),
    fuelType INT,
    emissionStandard INT,
    ureaBox VARCHAR(16),
    vehicleCompany VARCHAR(64),
    brand VARCHAR(64),
    engineType VARCHAR(64),
    ratedPower VARCHAR(32),
    maximumSpeed BIGINT,
    maximumPower VARCHAR(32),
    maxQuality VARCHAR(32),
    exhaust INT
);

CREATE TABLE IF NOT EXISTS user_organization (
    userId INT NOT NULL,
    organizationId INT NOT NULL
);

CREATE TABLE IF NOT EXISTS user_expand (
    userId INT NOT NULL,
    hotArea VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS api_auth (
    apiSecret VARCHAR(255) NOT NULL,
    authType INT,
    expireTime DATETIME,
    ipAddress VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS recharge_log (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    userA VARCHAR(64),
    userIdA INT,
    userB VARCHAR(64),
    userIdB INT,
    rmb INT,
    moneyGive INT,
    money INT,
    moneyBefore INT,
    moneyAfter INT,
    chargeCount INT,
    price INT,
    years INT,
    customName VARCHAR(64),
    type INT,
    remark VARCHAR(255),
    createTime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS recharge_veh_log (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    userId INT,
    userName VARCHAR(64),
    vid BIGINT,
    plate VARCHAR(32),
    oldExpire DATETIME,
    newExpire DATETIME,
    chargeDays INT,
    money INT,
    terminalNo VARCHAR(32),
    groupId INT,
    groupName VARCHAR(64),
    ctime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS monitor_log (
    logId BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    vin VARCHAR(32),
    dataType INT NOT NULL DEFAULT 0,
    sdData TEXT,
    createTime DATETIME,
    recvTime DATETIME,
    codeData TEXT
);
