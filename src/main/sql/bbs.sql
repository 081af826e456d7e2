-- 掲示板のデータベース. root で mysql < src/main/sql/bbs.sql として読み込む.
-- 接続設定は src/main/webapp/WEB-INF/web.xml の MessageHandleServlet にある.
CREATE DATABASE IF NOT EXISTS bbs CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'bbs'@'localhost' IDENTIFIED BY 'bbs';
GRANT ALL PRIVILEGES ON bbs.* TO 'bbs'@'localhost';

CREATE TABLE IF NOT EXISTS bbs.message_basis (
    id      INT          NOT NULL PRIMARY KEY,
    date    DATETIME     NOT NULL,
    name    VARCHAR(255) NOT NULL,
    email   VARCHAR(255) NOT NULL,
    title   VARCHAR(255),
    message TEXT         NOT NULL,
    url     VARCHAR(255)
) CHARACTER SET utf8mb4;
