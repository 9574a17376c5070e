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

CREATE TABLE IF NOT EXISTS monitor_log (
    logId BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    vin VARCHAR(32),
    dataType INT NOT NULL DEFAULT 0,
    sdData TEXT,
    createTime DATETIME,
    recvTime DATETIME,
    codeData TEXT
);
