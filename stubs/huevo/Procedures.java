/*
 * Stand-in for the stored procedures of the company's SQL Server "Huevo" (see
 * net/sourceforge/jtds/jdbc/Driver.java): each is a Java method that H2 calls through CREATE ALIAS
 * in huevo.sql, reading and writing that file's tables.
 */
package huevo;

import org.h2.tools.SimpleResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class Procedures {

    public static ResultSet consultaUsuario(Connection c, String usuario, String password) throws SQLException {
        return query(c, "SELECT usuario FROM usuarios WHERE nombre = ? AND password = ?", usuario, password);
    }

    public static ResultSet consultaClientes(Connection c, String texto) throws SQLException {
        return query(c, "SELECT cliente, nombre_cliente FROM clientes WHERE UPPER(nombre_cliente) LIKE UPPER(?) ORDER BY nombre_cliente",
                "%" + texto + "%");
    }

    // Las familias en el orden guardado por el usuario; las demás al final.
    public static ResultSet consultaFamilias(Connection c, int usuario) throws SQLException {
        return query(c, "SELECT f.familia, f.nombre_familia FROM familias f "
                + "LEFT JOIN preferencias_familias p ON p.familia = f.familia AND p.usuario = ? "
                + "ORDER BY p.posicion IS NULL, p.posicion, f.familia", usuario);
    }

    // Precio del cliente donde lo tiene; artículos en el orden guardado por el usuario.
    public static ResultSet consultaArticulos(Connection c, int familia, int cliente, int opcion, int usuario) throws SQLException {
        return query(c, "SELECT a.clave_articulo, a.familia, a.articulo, a.nombre_articulo, a.archivo_imagen, a.texto_base64, "
                + "COALESCE(pc.precio, a.precio) AS precio, a.tasa_IVA, a.peso_kgs, a.tasa_IEPS, a.fecha_precio, a.tipo_IEPS "
                + "FROM articulos a LEFT JOIN precios_cliente pc ON pc.clave_articulo = a.clave_articulo AND pc.cliente = ? "
                + "LEFT JOIN preferencias_articulos p ON p.clave_articulo = a.clave_articulo AND p.usuario = ? "
                + "WHERE a.familia = ? ORDER BY p.orden IS NULL, p.orden, a.clave_articulo", cliente, usuario, familia);
    }

    // Detalles "articulo|piezas|cantidad|tasa_IVA|tasa_IEPS|precio_pactado|precio_encontrado|IVA|IEPSÇ...".
    public static ResultSet guardaTicket(Connection c, int usuario, int cliente, int tipo, int folio, String detalles) throws SQLException {
        if (columnList(c)) {
            return result("folio", 0, false);
        }
        java.util.List<Object[]> lines = new java.util.ArrayList<>();
        for (String line : detalles == null ? new String[0] : detalles.split("Ç")) {
            String[] f = line.split("\\|", -1);
            try {
                if (f.length == 9 && !f[0].isEmpty()) {
                    lines.add(new Object[]{f[0], Integer.parseInt(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                            Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]),
                            Double.parseDouble(f[7]), Double.parseDouble(f[8])});
                }
            } catch (NumberFormatException ignored) {
                // Línea no válida: no se guarda.
            }
        }
        if (lines.isEmpty()) {
            return result("folio", 0, true);
        }
        PreparedStatement ticket = c.prepareStatement("INSERT INTO tickets (usuario, cliente, tipo) VALUES (?, ?, ?)",
                PreparedStatement.RETURN_GENERATED_KEYS);
        set(ticket, usuario, cliente, tipo).executeUpdate();
        ResultSet keys = ticket.getGeneratedKeys();
        keys.next();
        int newFolio = keys.getInt(1);
        for (Object[] line : lines) {
            Object[] values = new Object[10];
            values[0] = newFolio;
            System.arraycopy(line, 0, values, 1, 9);
            set(c.prepareStatement("INSERT INTO ticket_detalles (folio, articulo, piezas, cantidad, tasa_IVA, tasa_IEPS, "
                    + "precio_pactado, precio_encontrado, IVA, IEPS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"), values).executeUpdate();
        }
        return result("folio", newFolio, true);
    }

    // Cadena "familia|posiciónÇ...".
    public static ResultSet guardaPreferenciasFamilias(Connection c, int usuario, String cadena) throws SQLException {
        return savePreferences(c, "MERGE INTO preferencias_familias (usuario, familia, posicion) KEY (usuario, familia) VALUES (?, ?, ?)",
                usuario, cadena, 2, 0);
    }

    // Cadena "familia|clave_articulo|ordenÇ...".
    public static ResultSet guardaPreferenciasArticulos(Connection c, int usuario, int familia, String cadena) throws SQLException {
        return savePreferences(c, "MERGE INTO preferencias_articulos (usuario, clave_articulo, orden) KEY (usuario, clave_articulo) VALUES (?, ?, ?)",
                usuario, cadena, 3, 1);
    }

    // Guarda cada entrada de fields números (la clave en keyField, la posición al final); exito 0 sin entradas válidas.
    private static ResultSet savePreferences(Connection c, String merge, int usuario, String cadena, int fields, int keyField) throws SQLException {
        if (columnList(c)) {
            return result("exito", 0, false);
        }
        int saved = 0;
        for (String entry : cadena == null ? new String[0] : cadena.split("Ç")) {
            String[] f = entry.split("\\|", -1);
            try {
                if (f.length == fields) {
                    saved += set(c.prepareStatement(merge), usuario, Integer.parseInt(f[keyField]), Integer.parseInt(f[fields - 1])).executeUpdate();
                }
            } catch (NumberFormatException ignored) {
                // Entrada no válida: no se guarda.
            }
        }
        return result("exito", saved > 0 ? 1 : 0, true);
    }

    // H2 llama a cada procedimiento una vez con esta conexión para conocer sus columnas.
    private static boolean columnList(Connection c) throws SQLException {
        return c.getMetaData().getURL().equals("jdbc:columnlist:connection");
    }

    private static ResultSet result(String column, int value, boolean withRow) {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn(column, Types.INTEGER, 10, 0);
        if (withRow) {
            rs.addRow(value);
        }
        return rs;
    }

    private static ResultSet query(Connection c, String sql, Object... values) throws SQLException {
        return set(c.prepareStatement(sql), values).executeQuery();
    }

    private static PreparedStatement set(PreparedStatement statement, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }
}
