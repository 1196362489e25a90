-- Stand-in for the company's SQL Server database "Huevo" (see net/sourceforge/jtds/jdbc/Driver.java):
-- its tables, a little data and the stored procedures, which are Java methods in huevo/Procedures.java.
CREATE SCHEMA dbo;
SET SCHEMA dbo;

CREATE TABLE usuarios (usuario INT PRIMARY KEY, nombre VARCHAR(50) NOT NULL UNIQUE, password VARCHAR(50) NOT NULL);
CREATE TABLE clientes (cliente INT PRIMARY KEY, nombre_cliente VARCHAR(100) NOT NULL);
CREATE TABLE familias (familia INT PRIMARY KEY, nombre_familia VARCHAR(50) NOT NULL);
CREATE TABLE articulos (clave_articulo INT PRIMARY KEY, familia INT NOT NULL REFERENCES familias, articulo VARCHAR(20) NOT NULL,
    nombre_articulo VARCHAR(100) NOT NULL, archivo_imagen VARCHAR(100), texto_base64 VARCHAR(20000), precio DECIMAL(12, 2) NOT NULL,
    tasa_IVA DECIMAL(6, 4) NOT NULL, peso_kgs DECIMAL(12, 3) NOT NULL, tasa_IEPS DECIMAL(6, 4) NOT NULL, fecha_precio DATE, tipo_IEPS VARCHAR(10));
CREATE TABLE precios_cliente (cliente INT REFERENCES clientes, clave_articulo INT REFERENCES articulos, precio DECIMAL(12, 2) NOT NULL,
    PRIMARY KEY (cliente, clave_articulo));
CREATE TABLE tickets (folio INT AUTO_INCREMENT(1001, 1) PRIMARY KEY, usuario INT NOT NULL, cliente INT NOT NULL, tipo INT NOT NULL,
    fecha TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE ticket_detalles (folio INT REFERENCES tickets, articulo VARCHAR(20), piezas INT, cantidad DECIMAL(12, 3), tasa_IVA DECIMAL(6, 4),
    tasa_IEPS DECIMAL(6, 4), precio_pactado DECIMAL(12, 2), precio_encontrado DECIMAL(12, 2), IVA DECIMAL(12, 2), IEPS DECIMAL(12, 2));
CREATE TABLE preferencias_familias (usuario INT, familia INT, posicion INT NOT NULL, PRIMARY KEY (usuario, familia));
CREATE TABLE preferencias_articulos (usuario INT, clave_articulo INT, orden INT NOT NULL, PRIMARY KEY (usuario, clave_articulo));

CREATE ALIAS Consulta_Usuario_Android FOR "huevo.Procedures.consultaUsuario";
CREATE ALIAS Consulta_Clientes_Android FOR "huevo.Procedures.consultaClientes";
CREATE ALIAS Consulta_Familias_Android FOR "huevo.Procedures.consultaFamilias";
CREATE ALIAS Consulta_Articulos_Familia_Android FOR "huevo.Procedures.consultaArticulos";
CREATE ALIAS Guarda_Ticket_Android FOR "huevo.Procedures.guardaTicket";
CREATE ALIAS Guarda_Preferencias_Familias_Android FOR "huevo.Procedures.guardaPreferenciasFamilias";
CREATE ALIAS Guarda_Preferencias_Articulos_Android FOR "huevo.Procedures.guardaPreferenciasArticulos";

INSERT INTO usuarios VALUES (7, 'vendedor', 'huevo2026');
INSERT INTO clientes VALUES (122, 'PUBLICO GENERAL'), (305, 'ABARROTES LUPITA'), (311, 'TIENDA LA LUPITA CENTRO'), (420, 'PANADERIA EL SOL');
INSERT INTO familias VALUES (10, 'HUEVO BLANCO'), (20, 'HUEVO ROJO'), (30, 'CARTERAS');
INSERT INTO articulos VALUES
    (101, 10, 'HB-CAJA', 'HUEVO BLANCO CAJA', 'hb_caja.png',
     'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGPo9VMhCTGMahjVMHw1AAD66v8B7g+qcQAAAABJRU5ErkJggg==',
     42.50, 0, 22.5, 0, '2026-12-01', NULL),
    (102, 10, 'HB-KILO', 'HUEVO BLANCO KILO', NULL, NULL, 45.00, 0, 1, 0, '2026-12-01', NULL),
    (103, 10, 'HB-TAPA', 'HUEVO BLANCO TAPA 30', NULL, NULL, 95.00, 0, 1.8, 0, '2026-12-01', NULL),
    (201, 20, 'HR-CAJA', 'HUEVO ROJO CAJA', NULL, NULL, 48.00, 0, 22.5, 0, '2026-12-01', NULL),
    (202, 20, 'HR-KILO', 'HUEVO ROJO KILO', NULL, NULL, 50.00, 0, 1, 0, '2026-12-01', NULL),
    (301, 30, 'CART-30', 'CARTERA 30 PIEZAS', NULL, NULL, 3.50, 0.16, 0, 0, '2026-12-01', NULL),
    (302, 30, 'CART-12', 'CARTERA 12 PIEZAS', NULL, NULL, 2.00, 0.16, 0, 0.08, '2026-12-01', 'TASA');
INSERT INTO precios_cliente VALUES (305, 101, 40.00);
