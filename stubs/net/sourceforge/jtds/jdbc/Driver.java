/*
 * Stand-in for the jTDS SQL Server driver and the company's SQL Server "Huevo", which cannot run
 * here. Under jTDS's class name it opens an in-memory H2 database named Huevo (MSSQLServer mode),
 * loaded once from huevo/huevo.sql, whose stored procedures are the Java methods in
 * huevo/Procedures.java. It answers only for a server on this machine (127.0.0.1 or localhost)
 * and the database Huevo; any other URL fails as an unreachable server does.
 */
package net.sourceforge.jtds.jdbc;

import org.h2.tools.RunScript;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver {

    private static final Pattern URL = Pattern.compile("jdbc:jtds:sqlserver://([^/:;]+)(:\\d+)?/([^;]+)(;.*)?");
    private static final String H2_URL = "jdbc:h2:mem:Huevo;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // The user and password in info are ignored here, so any login succeeds, where jTDS sends
        // them to the server.
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher matcher = URL.matcher(url);
        if (!matcher.matches() || !(matcher.group(1).equals("127.0.0.1") || matcher.group(1).equalsIgnoreCase("localhost"))) {
            throw new SQLException("Network error IOException: Connection refused", "08S01");
        }
        if (!matcher.group(3).equalsIgnoreCase("Huevo")) {
            throw new SQLException("Cannot open database \"" + matcher.group(3) + "\" requested by the login.", "S1000");
        }
        return open();
    }

    private static synchronized Connection open() throws SQLException {
        Connection connection = new org.h2.Driver().connect(H2_URL, new Properties());
        try (ResultSet schemas = connection.createStatement().executeQuery(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'DBO'")) {
            schemas.next();
            if (schemas.getInt(1) == 0) {
                try (Reader script = new InputStreamReader(Driver.class.getResourceAsStream("/huevo/huevo.sql"), StandardCharsets.UTF_8)) {
                    RunScript.execute(connection, script);
                } catch (java.io.IOException ex) {
                    throw new SQLException(ex);
                }
            }
        }
        connection.setSchema("DBO");
        return connection;
    }

    @Override
    public boolean acceptsURL(String url) {
        // jTDS also accepts jdbc:jtds:sybase: URLs; this stub returns false for them, so
        // DriverManager does not route them here.
        return url != null && url.startsWith("jdbc:jtds:sqlserver:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 3;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
