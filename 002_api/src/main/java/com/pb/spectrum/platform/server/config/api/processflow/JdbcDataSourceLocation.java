/*
 * A plain JAXB bean that stores how to reach a JDBC data source: a connection name, a database
 * entity, an int entity type and a where clause. It has no logic of its own; callers set the
 * fields and read them back.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.DataSourceLocation;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Location of a data source reached through a named JDBC connection.
 */
@XmlRootElement
@XmlType(name = "JdbcDataSourceLocation")
public class JdbcDataSourceLocation extends DataSourceLocation {
    private String connectionName;
    private String databaseEntity;
    /**
     * A primitive int, so it is 0 until set; this class gives no meaning to its values.
     */
    private int databaseEntityType;
    private String whereClause;

    /**
     * The no-argument constructor lets JAXB create the object before calling the setters; the
     * string fields start as null.
     */
    public JdbcDataSourceLocation() {
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getDatabaseEntity() {
        return databaseEntity;
    }

    public void setDatabaseEntity(String databaseEntity) {
        this.databaseEntity = databaseEntity;
    }

    public int getDatabaseEntityType() {
        return databaseEntityType;
    }

    public void setDatabaseEntityType(int databaseEntityType) {
        this.databaseEntityType = databaseEntityType;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }
}
