-- Creates every table the entities and the repositories' SQL use; applied on start (spring.sql.init).
CREATE TABLE IF NOT EXISTS organization (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    created_by VARCHAR(64) NOT NULL,
    created_ts TIMESTAMP(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6),
    updated_ts TIMESTAMP(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6)
);

CREATE TABLE IF NOT EXISTS user (
    id VARCHAR(64) PRIMARY KEY,
    email VARCHAR(255) NOT NULL UNIQUE,
    organization_id VARCHAR(64) REFERENCES organization (id),
    role VARCHAR(32) NOT NULL,
    password_hash VARCHAR(255),
    is_super_admin BOOLEAN NOT NULL DEFAULT FALSE,
    created_ts TIMESTAMP(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6)
);

CREATE TABLE IF NOT EXISTS organization_email_domain (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    domain_name VARCHAR(255) NOT NULL,
    organization_id VARCHAR(64) NOT NULL REFERENCES organization (id)
);

CREATE TABLE IF NOT EXISTS sso_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    sso_type VARCHAR(31) NOT NULL,
    organization_id VARCHAR(64) NOT NULL REFERENCES organization (id),
    enabled BOOLEAN NOT NULL DEFAULT FALSE,
    updated_ts TIMESTAMP(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6),
    sp_entity_id VARCHAR(255),
    idp_entity_id VARCHAR(255),
    metadata_url VARCHAR(1024),
    certificate TEXT
);

CREATE TABLE IF NOT EXISTS central_repo_build (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id VARCHAR(64) NOT NULL,
    build_definition_id VARCHAR(255) NOT NULL,
    build_id VARCHAR(255) NOT NULL,
    repo_id VARCHAR(255) NOT NULL,
    repo_name VARCHAR(255) NOT NULL,
    repo_url VARCHAR(1024) NOT NULL,
    branch VARCHAR(255) NOT NULL,
    branch_name VARCHAR(255) NOT NULL,
    report_data LONGTEXT NOT NULL,
    build_ts DATETIME(6) NOT NULL,
    INDEX (org_id, build_ts)
);

CREATE TABLE IF NOT EXISTS central_repo (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    central_repo_build_id BIGINT NOT NULL REFERENCES central_repo_build (id),
    org_id VARCHAR(64) NOT NULL,
    repo_id VARCHAR(255) NOT NULL,
    repo_name VARCHAR(255) NOT NULL,
    repo_url VARCHAR(1024) NOT NULL,
    branch VARCHAR(255) NOT NULL,
    build_ts DATETIME(6) NOT NULL,
    INDEX (org_id, build_ts)
);

CREATE TABLE IF NOT EXISTS central_repo_specification (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    central_repo_id BIGINT NOT NULL REFERENCES central_repo (id),
    spec_id VARCHAR(255) NOT NULL,
    spec_path VARCHAR(1024) NOT NULL,
    type VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS central_repo_specification_operation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    central_repo_specification_id BIGINT NOT NULL REFERENCES central_repo_specification (id),
    operation_key VARCHAR(2048) NOT NULL,
    path VARCHAR(1024) NOT NULL,
    method VARCHAR(16) NOT NULL,
    response_code INT NOT NULL
);

CREATE TABLE IF NOT EXISTS service_build (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id VARCHAR(64) NOT NULL,
    build_definition_id VARCHAR(255) NOT NULL,
    build_id VARCHAR(255) NOT NULL,
    repo_id VARCHAR(255) NOT NULL,
    repo_url VARCHAR(1024) NOT NULL,
    repo_name VARCHAR(255) NOT NULL,
    branch VARCHAR(255) NOT NULL,
    branch_name VARCHAR(255) NOT NULL,
    api_coverage_report_data LONGTEXT,
    stub_usage_report_data LONGTEXT,
    build_ts DATETIME(6) NOT NULL,
    INDEX (org_id, build_ts)
);

CREATE TABLE IF NOT EXISTS service (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    service_build_id BIGINT NOT NULL REFERENCES service_build (id),
    org_id VARCHAR(64) NOT NULL,
    repo_id VARCHAR(255) NOT NULL,
    repo_name VARCHAR(255) NOT NULL,
    repo_url VARCHAR(1024) NOT NULL,
    branch VARCHAR(255) NOT NULL,
    ralraro_config_path VARCHAR(1024) NOT NULL,
    build_ts DATETIME(6) NOT NULL,
    INDEX (org_id, build_ts)
);

CREATE TABLE IF NOT EXISTS service_specification (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    service_id BIGINT NOT NULL REFERENCES service (id),
    spec_id VARCHAR(255) NOT NULL,
    spec_repo_url VARCHAR(1024),
    spec_branch VARCHAR(255),
    spec_path VARCHAR(1024) NOT NULL,
    type VARCHAR(64),
    mode VARCHAR(16) NOT NULL
);

CREATE TABLE IF NOT EXISTS service_specification_operation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    service_specification_id BIGINT NOT NULL REFERENCES service_specification (id),
    operation_key VARCHAR(2048) NOT NULL,
    path VARCHAR(1024) NOT NULL,
    method VARCHAR(16) NOT NULL,
    response_code INT NOT NULL,
    count INT NOT NULL DEFAULT 0,
    coverage_status VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS build_test_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    build_id VARCHAR(255) NOT NULL,
    org_id VARCHAR(64) NOT NULL,
    build_type VARCHAR(32) NOT NULL,
    test_data_json LONGTEXT,
    ralraro_config_json LONGTEXT,
    created_ts DATETIME(6) NOT NULL,
    updated_ts DATETIME(6) NOT NULL,
    UNIQUE KEY (build_id, org_id, build_type),
    INDEX (org_id)
);

CREATE TABLE IF NOT EXISTS org_current_usage (
    org_id VARCHAR(64) NOT NULL,
    metric VARCHAR(255) NOT NULL,
    period_start DATE NOT NULL,
    used BIGINT NOT NULL DEFAULT 0,
    UNIQUE KEY (org_id, metric, period_start)
);

CREATE TABLE IF NOT EXISTS org_usage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_id VARCHAR(64) NOT NULL,
    metric VARCHAR(255) NOT NULL,
    ts DATETIME NOT NULL,
    delta BIGINT NOT NULL,
    INDEX (org_id, metric)
);
