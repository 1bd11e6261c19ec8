/*
 * Manages the app's SQLCipher database through one shared connection and an ordered array of
 * schema statements. The constructor loads the native libraries, fetches a key from
 * SecureKeyManager, and opens the file once so DatabaseHelper runs onCreate or onUpgrade from
 * SENTENCIAS; it falls back to migrateIfNeeded when that open throws, then closes the connection.
 * Callers must then call open or openForThread, which put a helper connection in the db field.
 * update, delete, insert, both query forms and execSQL all act on that field and return -1 or
 * null, or do nothing, when it is null. exportUnencryptedBackup copies the open database to a
 * backup file, and ordenaRepartos gives recogidas and envios an initial delivery order.
 */
package com.bravodex.dinapaqreparto.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.bravodex.dinapaqreparto.DinaActivity;
import com.bravodex.dinapaqreparto.entidades.Recogidas;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.bravodex.dinapaqreparto.utils.SecureKeyManager;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBAdapter {

    /**
     * Ordered schema script whose length is the schema version handed to DatabaseHelper. A fresh
     * install runs every entry in onCreate, and an existing database at version v runs entries v
     * through length-1 in onUpgrade. Entry i therefore belongs to version i+1, so new statements
     * may only be appended at the end; inserting, removing or reordering entries would shift which
     * statements an installed database skips or repeats. With 46 entries, a database at version 44
     * runs only entries 44 and 45 when upgraded.
     */
    private static final String[] SENTENCIAS = new String[] {

            //Sentencia 0
            "create table SIS_VAR ("
                    + " I_ID int primary key, "
                    + " I_VER int "
                    + ")",

            //Sentencia 1
            "insert into SIS_VAR ( I_ID, I_VER ) values ( '1' , '1' )",

            //Sentencia 2
            "create table SIS_VERSION ("
                    + " V_NOM_TABLA nvarchar( 50 ) PRIMARY KEY, "
                    + " RV_VERSION bigint, "
                    + " RV_VERSION_ENV bigint, "
                    + " RV_VERSION_ENV_INC bigint, "
                    + " RV_VERSION_ENV_EST bigint, "
                    + " RV_VERSION_REC bigint, "
                    + " RV_VERSION_REC_INC bigint, "
                    + " RV_VERSION_REC_EST bigint, "
                    + " RV_VERSION_ENV_SEG_DIR bigint, "
                    + " RV_VERSION_REC_SEG_DIR bigint, "
                    + " V_FECHA nvarchar ( 8 ) "
                    + ")",

            //Sentencia 3
            "create table SINC_FIRMAS ("
                    + " U_GUID uniqueidentifier PRIMARY KEY, "
                    + " T_FIRMA ntext "
                    + ")",

            /*************************************************
             * Sentencia : 4                                 *
             * Descripcion : Creacion tabla ENVIOS           *
             *************************************************/
            //Sentencia 4
            "create table ENVIOS ("
                    + " B_ACUSE bit not null default '0', "
                    + " B_GEST_DES bit not null default '0', "
                    + " B_RETORNO bit not null default '0', "
                    + " B_SABADO bit not null default '0', "
                    + " D_FEC_ENTR datetime not null, "
                    + " D_FECHA datetime not null, "
                    + " F_ANTICIPO float not null default '0', "
                    + " F_COB_CLI float not null default '0', "
                    + " F_PESO float not null default '0', "
                    + " F_PORTE_DEB float not null default '0', "
                    + " F_REEMBOLSO float not null default '0', "
                    + " I_BUL int not null default '1', "
                    + " V_ALBARAN nvarchar( 10 ) not null, "
                    + " V_COD_AGE_CARGO nvarchar( 6 ) not null, "
                    + " V_COD_AGE_DES nvarchar( 6 ) not null, "
                    + " V_COD_AGE_ORI nvarchar( 6 ) not null, "
                    + " V_COD_CLI nvarchar( 5 ), "
                    + " V_COD_CLI_DEP nvarchar( 5 ), "
                    + " V_COD_SAL_RUTA nvarchar( 1 ), "
                    + " V_COD_TIPO_EST nvarchar( 4 ), "
                    + " V_COD_TIPO_INC nvarchar ( 4 ), "
                    + " V_COD_TIPO_SERV nvarchar( 3 ) not null, "
                    + " V_CP_DES nvarchar( 5 ), "
                    + " V_CP_ORI nvarchar( 5 ), "
                    + " V_DES_SAL_RUTA nvarchar( 30 ), "
                    + " V_DES_TIPO_SERV nvarchar( 30 ), "
                    + " V_DIR_DES nvarchar( 60 ), "
                    + " V_DIR_ORI nvarchar( 60 ), "
                    + " V_NOM_CLI nvarchar( 60 ), "
                    + " V_NOM_CLI_DEP nvarchar( 60 ), "
                    + " V_NOM_DES nvarchar( 60 ), "
                    + " V_NOM_ORI nvarchar( 60 ), "
                    + " V_NUM_DES nvarchar( 10 ), "
                    + " V_NUM_ORI nvarchar( 10 ), "
                    + " V_OBS nvarchar( 250 ), "
                    + " V_PISO_DES nvarchar( 5 ), "
                    + " V_PISO_ORI nvarchar( 5 ), "
                    + " V_POB_DES nvarchar( 60 ), "
                    + " V_POB_ORI nvarchar( 60 ), "
                    + " V_TIPO_VIA_DES nvarchar( 5 ), "
                    + " V_TIPO_VIA_ORI nvarchar( 5 ), "
                    + " V_TLF_DES nvarchar( 15 ), "
                    + " V_TLF_ORI nvarchar( 15 ), "
                    + " D_FEC_HORA_ASIG_REP datetime, "
                    + " V_PERS_CONTACTO nvarchar(60), "
                    + " V_HORARIO nvarchar ( 13 ), "
                    + " SD_HORA_ENTR_INI datetime, "
                    + " SD_HORA_ENTR_FIN datetime, "
                    + " B_TECLE_DES bit not null default '0', "
                    + " B_GEST_ORI bit not null default '0', "
                    + " F_VALOR float not null default '0', "
                    + " F_PESO_ORI float not null default '0', "
                    + " F_ALTO_ORI float not null default '0', "
                    + " F_ANCHO_ORI float not null default '0', "
                    + " F_LARGO_ORI float not null default '0', "
                    + " F_PESO_VOL_ORI not null default '0', "
                    + " F_PESO_VOLPES float not null default '0', "
                    + " F_ALTO_VOLPES float not null default '0', "
                    + " F_ANCHO_VOLPES float not null default '0', "
                    + " F_LARGO_VOLPES float not null default '0', "
                    + " F_PESO_VOL_VOLPES float not null default '0', "
                    + " I_DOC int not null default '0', "
                    + " I_PAQ int not null default '0', "
                    + " F_IMPUESTO float not null default '0', "
                    + " F_BASE_IMP float not null default '0', "
                    + " V_REF nvarchar(30), "
                    + " V_TIPO_TRANS nvarchar( 1 ), "
                    + " I_ORDEN_REPARTO int null, "
                    + " B_REQ_FIRMA bit not null default '0', "
                    + " B_BULTOS_ENTREGA bit not null default '0', "
                    + " V_MENS_GENERAL nvarchar(250), "
                    + " V_MENS_ACUSE nvarchar(250), "
                    + " V_MENS_RETORNO nvarchar(250), "
                    + " V_MENS_ANTICIPO nvarchar(250), "
                    + " V_MENS_COB_CLI nvarchar(250), "
                    + " V_MENS_REEMBOLSO nvarchar(250), "
                    + " V_MENS_PORTE_DEB nvarchar(250), "
                    + " B_ESPECIAL bit not null default '0', "
                    + " U_GUID uniqueidentifier, "
                    + " U_GUID_ENV_INC uniqueidentifier, "
                    + " constraint PK_ENVIOS primary key ( "
                    + " V_COD_AGE_CARGO, "
                    + " V_COD_AGE_ORI, "
                    + " V_ALBARAN ))",

            /*************************************************
             * Sentencia : 5                                 *
             * Descripcion : Creacion tabla RECOGIDAS        *
             *************************************************/

            //Sentencia 5
            "create table RECOGIDAS ("


                    + " B_AUT_KM bit not null default '0', "
                    + " B_SABADO bit not null default '0', "

                    + " D_FEC_HORA_ALTA datetime, "
                    + " D_FEC_REC datetime, "
                    + " F_ANTICIPO float default '0', "
                    + " F_PESO float not null default '0', "
                    + " F_VALOR float not null default '0', "
                    + " I_BUL int not null default '1', "
                    + " SD_HORA_REC_FIN datetime, "
                    + " SD_HORA_REC_INI datetime, "
                    + " V_COD nvarchar( 10 ), "
                    + " V_COD_AGE_CARGO nvarchar( 6 ), "
                    + " V_COD_AGE_DES nvarchar( 6 ), "
                    + " V_COD_AGE_ORI nvarchar( 6 ), "
                    + " V_COD_AGE_SOL nvarchar( 6 ), "
                    + " V_COD_CLI nvarchar( 5 ), "
                    + " V_COD_CLI_DEP nvarchar( 5 ), "
                    + " V_COD_REP nvarchar( 5 ), "
                    + " V_COD_TIPO_EST nvarchar ( 4 ), "
                    + " V_COD_TIPO_INC nvarchar ( 4 ), "
                    + " V_COD_TIPO_SERV nvarchar( 3 ), "
                    + " V_COD_VEH nvarchar( 3 ), "
                    + " V_CP_DES nvarchar( 5 ), "
                    + " V_CP_ORI nvarchar( 5 ), "
                    + " V_DES_TIPO_SERV nvarchar( 30 ), "
                    + " V_DES_VEH nvarchar( 60 ), "
                    + " V_DIR_DES nvarchar( 60 ), "
                    + " V_DIR_ORI nvarchar( 60 ), "
                    + " V_NOM_CLI nvarchar( 60 ), "
                    + " V_NOM_DES nvarchar( 60 ), "
                    + " V_NOM_ORI nvarchar( 60 ), "
                    + " V_NOM_REP nvarchar( 60 ), "
                    + " V_NUM_DES nvarchar( 10 ), "
                    + " V_NUM_ORI nvarchar( 10 ), "
                    + " V_OBS nvarchar( 250 ), "
                    + " V_PERS_CONTACTO nvarchar( 60 ), "
                    + " V_PISO_DES nvarchar( 5 ), "
                    + " V_PISO_ORI nvarchar( 5 ), "
                    + " V_POB_DES nvarchar( 60 ), "
                    + " V_POB_ORI nvarchar( 60 ), "
                    + " V_TIPO_VIA_DES nvarchar( 5 ), "
                    + " V_TIPO_VIA_ORI nvarchar( 5 ), "
                    + " V_TLF_DES nvarchar( 15 ), "
                    + " V_TLF_ORI nvarchar( 15 ), "
                    + " V_TIPO_TRANS nvarchar( 1 ), "
                    + " SD_HORA_REC_INI_TARDE datetime, "//Hora de inicio de recogida de tarde
                    + " SD_HORA_REC_FIN_TARDE datetime, "//Hora de fin de recogida de tarde
                    + " V_NOM_CLI_DEP nvarchar(60), "
                    + " V_COD_USU_ALTA nvarchar(5), "
                    + " V_NOM_USU_ALTA nvarchar(60), "
                    + " V_OBS_DES nvarchar(250), "
                    + " V_REF nvarchar(30), "
                    + " B_ACUSE bit not null default '0', "
                    + " B_RETORNO bit not null default '0', "
                    + " B_GEST_ORI bit not null default '0', "
                    + " B_GEST_DES bit not null default '0', "
                    + " F_REEMBOLSO float not null default '0', "
                    + " V_HORARIO nvarchar ( 13 ), "
                    + " I_ORDEN_REPARTO int null, "
                    + " B_REQ_FIRMA bit not null default '0', "
                    + " U_GUID uniqueidentifier, "
                    + " U_GUID_REC_INC uniqueidentifier, "
                    + " constraint PK_RECOGIDAS primary key ( "
                    + " V_COD ))", //fin table RECOGIDAS
            /*************************************************
             * Sentencia : 6                                 *
             * Descripcion : Creacion tabla VAR_GEN          *
             *************************************************/

            //Sentencia 6
            "create table VAR_GEN ("
                    + " V_NOM nvarchar( 15 ), "
                    + " V_VALOR nvarchar( 500 ), "
                    + " U_GUID uniqueidentifier, "
                    + " constraint PK_VAR_GEN primary key ( "
                    + " V_NOM ))",

            /*************************************************
             * Sentencia : 7                                 *
             * Descripcion : Creacion tabla VAR_GEN_DET_AMPL_ENVIOS     *
             *************************************************/
            //Sentencia 7
            "create table VAR_GEN_DET_AMPL_ENVIOS ("

                    + " V_CAMPO nvarchar( 30 ), "
                    + " V_DES nvarchar( 60 ), "
                    + " B_VISIBLE bit not null default '1', "
                    + " U_GUID uniqueidentifier, "
                    + " constraint PK_VAR_GEN_DET_AMPL_ENVIOS primary key ( "
                    + " V_CAMPO ))",
            /*************************************************
             * Sentencia : 8                                 *
             * Descripcion : Creacion tabla VAR_GEN_DET_AMPL_RECOGIDAS *
             *************************************************/
            //Sentencia 8
            "create table VAR_GEN_DET_AMPL_RECOGIDAS ("
                    + " V_CAMPO nvarchar( 30 ), "
                    + " V_DES nvarchar( 60 ), "
                    + " B_VISIBLE bit not null default '1', "
                    + " U_GUID uniqueidentifier, "
                    + " constraint PK_VAR_GEN_DET_AMPL_RECOGIDAS primary key ( "
                    + " V_CAMPO ))",

            /*************************************************
             * Sentencia : 9                                 *
             * Descripcion : Creacion tabla SINC_ENTREGA_ENVIOS           *
             *************************************************/
            //Sentencia 9
            "create table SINC_ENTREGA_ENVIOS ("
                    + " V_NOM nvarchar( 60 ), "
                    + " V_DNI nvarchar ( 15 ), "
                    + " V_OBS nvarchar ( 100 ), "
                    + " U_GUID uniqueidentifier PRIMARY KEY, "
                    + " D_FEC datetime,"
                    + "V_LATITUD VARCHAR(15) null default 0,"
                    + "V_LONGITUD VARCHAR(15) null default 0"
                    + " )",

            /*************************************************
             * Sentencia : 10                                *
             * Descripcion : Creacion tabla TIPO_INCIDENCIAS        *
             *************************************************/

            //Sentencia 10
            "create table TIPO_INCIDENCIAS ("
                    + " V_COD nvarchar( 4 ) PRIMARY KEY, "
                    + " V_DES nvarchar ( 100 ), "
                    + " B_ACTIVA bit, "
                    + " V_APLICABLE nvarchar ( 1 ), "
                    + " U_GUID uniqueidentifier,"
                    + "B_REQUIERE_FOTO BIT not null DEFAULT 0, "
                    + " B_ASIG_REP bit not null default '0')",
            //Sentencia 11
            "create table SINC_ENVIOS_INCIDENCIA ( "
                    + " U_GUID uniqueidentifier PRIMARY KEY, "
                    + " U_GUID_ENV uniqueidentifier, "
                    + " V_COD nvarchar( 4 ), "
                    + " D_FEC datetime,"
                    + "V_LATITUD VARCHAR(15) null default 0,"
                    + "V_LONGITUD VARCHAR(15) null default 0,"
                    + "V_OBS varchar(8000)) ",
            //Sentencia 12
            "create table SINC_RECOGIDAS_INCIDENCIA "
                    + "( U_GUID uniqueidentifier PRIMARY KEY, "
                    + " U_GUID_REC uniqueidentifier, "
                    + " V_COD nvarchar( 4 ), "
                    + " D_FEC datetime,"
                    + "V_LATITUD VARCHAR(15) null default 0,"
                    + "V_LONGITUD VARCHAR(15) null default 0,"
                    + "V_OBS varchar(8000)) ",
            /*************************************************
             * Sentencia : 13                                *
             * Descripcion : Creacion tabla SINC_RECOGIDAS_LEIDAS *
             *************************************************/
            //Sentencia 13
            "create table SINC_RECOGIDAS_LEIDAS "
                    + " ( U_GUID uniqueidentifier PRIMARY KEY, "
                    + " D_FEC datetime)",

            /*************************************************
             * Sentencia : 14                                *
             * Descripcion : Creacion tabla SINC_RECOGIDAS_REALIZADAS *
             *************************************************/
            //Sentencia 14
            "create table SINC_RECOGIDAS_REALIZADAS "
                    + " ( V_NOM nvarchar( 60 ), "
                    + " V_DNI nvarchar ( 15 ), "
                    + " I_BUL int, "
                    + " V_OBS nvarchar ( 100 ), "
                    + " U_GUID uniqueidentifier PRIMARY KEY, "
                    + " D_FEC datetime )",

            /*************************************************
             * Sentencia : 15                                *
             * Descripcion : Creacion tabla TIPO_ESTADOS     *
             *************************************************/
            //Sentencia 15
            "create table TIPO_ESTADOS "
                    + " ( V_COD nvarchar( 4 ) PRIMARY KEY, "
                    + " V_DES nvarchar ( 30 ), "
                    + " U_GUID uniqueidentifier)",

            /*************************************************
             * Sentencia : 16                                *
             * Descripcion : Creacion tabla MSG_PRED         *
             *************************************************/
            //Sentencia 16
            "create table MSG_PRED "
                    + " ( V_COD nvarchar( 3 ) PRIMARY KEY, "
                    + " V_DES nvarchar ( 250 ), "
                    + " U_GUID uniqueidentifier)",

            /*************************************************
             * Sentencia : 17                                *
             * Descripcion : Creacion tabla REP_MENSAJES     *
             *************************************************/
            //Sentencia 17
            "create table REP_MENSAJES "
                    + " ( V_MENSAJE nvarchar( 250 ) , "
                    + " B_LEIDO bit, "
                    + " U_GUID uniqueidentifier PRIMARY KEY, "
                    + " D_FEC_HORA_ALTA datetime, "
                    + " V_COD_USU_ALTA nvarchar( 5 ), "
                    + " V_NOM_USU_ALTA nvarchar( 60 ) )",

            /*************************************************
             * Sentencia : 18                                *
             * Descripcion : Creacion tabla SINC_MENSAJES    *
             *************************************************/

            "create table SINC_MENSAJES  ( V_MENSAJE nvarchar( 250 ), "
                    + " D_FEC datetime PRIMARY KEY)",

            /*************************************************
             * Sentencia : 19                                *
             * Descripcion : Creacion tabla SINC_MENSAJES_LEIDOS                *
             *************************************************/

            "create table SINC_MENSAJES_LEIDOS  ( U_GUID uniqueidentifier PRIMARY KEY, "
                    + " D_FEC datetime)",

            /*************************************************
             * Sentencia : 20                                *
             * Descripcion : Creacion tabla SINC_POSICION_GPS *
             *************************************************/
            "create table SINC_POSICION_GPS ( V_LATITUD nvarchar( 15 ) , "
                    + "V_LONGITUD nvarchar( 15 ), D_FEC datetime PRIMARY KEY)",

            /*************************************************
             * Sentencia : 21                                *
             * Descripcion : Creacion tabla DETALLE_INCIDENCIAS *
             *************************************************/
            "create table DETALLE_INCIDENCIAS ("
                    + " U_GUID_INCI uniqueidentifier, "
                    + " U_GUID_ENVREC uniqueidentifier, "
                    + " V_NOM_FIC nvarchar( 30 ), "
                    + " V_OBS nvarchar( 250 ), "
                    + " B_SINC bit, "
                    + " V_TABLA nvarchar( 20 ), "
                    + " constraint PK_DETALLE_INCIDENCIAS primary key ( "
                    + " U_GUID_ENVREC, "
                    + " V_NOM_FIC ))",

            //Sentencia :  22
            "create index IDX_GUID_ENV ON ENVIOS (U_GUID ASC)",

            //Sentencia : 23
            "create index IDX_GUID_REC ON RECOGIDAS (U_GUID ASC)",

            /*************************************************
             * Sentencia : 24                                *
             * Descripcion : Nueva tabla para saber los envios a los       *
             *              que se han incluido las imagenes capturadas  *
             *              por el repartidor                            *
             *************************************************/

            "create table SINC_DOC_CAP ( U_GUID uniqueidentifier, "
                    + " constraint PK_SINC_DOC_CAP primary key ( "
                    + " U_GUID ))",

            /*************************************************
             * Sentencia : 25                                *
             * Descripcion : Creamos indice para el campo V_COD_TIPO_EST *
             * Modificamos la tabla envios sobre el campo V_COD_TIPO_EST *
             *************************************************/

            //Sentencia 25
            "create index IX_ENVIOS_V_COD_TIPO_EST on ENVIOS(V_COD_TIPO_EST)",

            /*************************************************
             * Sentencia : 26                                *
             * Descripcion : Creamos indice para el campo V_COD_TIPO_EST *
             * Modificamos la tabla recogidas sobre el campo V_COD_TIPO_EST *
             *************************************************/

            //Sentencia 26
            "create index IX_RECOGIDAS_V_COD_TIPO_EST on RECOGIDAS(V_COD_TIPO_EST)",
            /*************************************************
             * Sentencia : 27                                *
             * Descripcion : Creamos tabla SIS_TAREAS que contiene       *
             * las tareas de sistema que se realizan       *
             * a la actualización del aplicativo.       *
             *************************************************/

            //Sentencia 27
            "create table SIS_TAREAS (V_TAREA nvarchar(30) primary key, B_HECHO bit not null default '0')",

            //Sentencia 28
            "insert into SIS_TAREAS   (V_TAREA, B_HECHO) values   ('OrdenRepCambioVersion', 0)",

            //Sentencia 29
            "insert into SIS_TAREAS   (V_TAREA, B_HECHO) values   ('OrdenRep', 0)",

            //Sentencia 30
            "create table SINC_DOC_CAP_REC ( U_GUID uniqueidentifier, constraint PK_SINC_DOC_CAP primary key ( "
                    + "U_GUID))",

            //Sentencia 31
            "create table SINC_FIRMAS_REC ( U_GUID uniqueidentifier PRIMARY KEY,  T_FIRMA ntext )",

            //Sentencia 32
            "create table VAR_GEN_INCI_NAM_MOTIVOS (I_ID int primary key, V_MOTIVO varchar(250), U_GUID uniqueidentifier)",

            //Sentencia 33
            "create table VAR_GEN_INCI_AUSENTE_MOTIVOS (I_ID int primary key, V_MOTIVO varchar(250), U_GUID uniqueidentifier)",

            /*************************************************
             * Sentencia : 34                                *
             * Descripcion : Creacion tabla VAR_GEN_COND_ENTREGA           *
             *************************************************/
            //Sentencia 34
            "create table VAR_GEN_COND_ENTREGA ( I_ID int, "
                    + " V_MENS_GENERAL nvarchar(250), "
                    + " V_MENS_ACUSE nvarchar(250), "
                    + " V_MENS_RETORNO nvarchar(250), "
                    + " V_MENS_ANTICIPO nvarchar(250), "
                    + " V_MENS_COB_CLI nvarchar(250), "
                    + " V_MENS_REEMBOLSO nvarchar(250), "
                    + " U_GUID uniqueidentifier, "
                    + " V_MENS_PORTE_DEB nvarchar(250), "
                    + " constraint PK_VAR_GEN_COND_ENTREGA primary key (I_ID))",

			/*************************************************
			 * Sentencia : 35                                *
			 * Descripcion : Creacion tabla SINC_ENV_ETIQUETA_RET *
			 *************************************************/
            //Sentencia 35
            "create table SINC_ENV_ETIQUETA_RET ( V_COD_AGE_CARGO nvarchar(6), V_COD_AGE_ORI nvarchar(6), V_ALBARAN nvarchar(10), "
                    + "V_ETIQ_RET nvarchar(20), U_GUID uniqueidentifier, constraint PK_SINC_ENV_ETIQUETA_RET primary key (V_COD_AGE_CARGO, V_COD_AGE_ORI, V_ALBARAN))",

            /*************************************************
             * Sentencia : 36                                *
             * Descripcion : Tabla para guardar variables de sistema del administrador*
             *************************************************/
            //Sentencia 36
            "create table SIS_VAR_ADM ( V_NOM nvarchar( 15 ), "
                    + " V_VALOR nvarchar( 500 ), "
                    + " U_GUID uniqueidentifier, "
                    + " constraint PK_SIS_VAR_ADM primary key ( V_NOM ))",

            /*************************************************
             * Sentencia : 37                                *
             * Descripcion : Tabla para guardar los logs de la aplicación*
             *************************************************/
            //Sentencia 37
            "create table SINC_ENVIO_LOG ( U_GUID uniqueidentifier, D_FEC_HORA_ENVIO_LOG datetime,  V_SERIAL nvarchar ( 128 ), V_MSG nvarchar ( 250 ) , " +
                    "constraint PK_SINC_ENVIO_LOG primary key ( U_GUID ))",

            /*************************************************
             * Sentencia : 38                                *
             * Descripcion : Tabla para enviar automaticamente al servidor la
             *  asignacion automatica de un repartidor a un envio nuevo*
             *************************************************/
            //Sentencia 38
            "create table SINC_AUTO_ASIGNA_REP_ENVIO (U_GUID uniqueidentifier, V_COD_ENV nvarchar(25), constraint PK_SINC_AUTO_ASIGNA_REP_ENVIO primary key (U_GUID)) ",

            /*************************************************
             * Sentencia : 39                                *
             * Descripcion : Tabla para enviar automaticamente al servidor la
             *  asignacion automatica de un repartidor a una nueva recogida*
             *************************************************/
            //Sentencia 39
            "create table SINC_AUTO_ASIGNA_REP_RECOGIDA (U_GUID uniqueidentifier, V_COD_REC nvarchar(10), constraint SINC_AUTO_ASIGNA_REP_RECOGIDA primary key (U_GUID)) ",

            /*************************************************
             * Sentencia : 40                                *
             * Descripcion : Creacion tabla SINC_ENV_TRAZ_REP *
             *************************************************/
            //Sentencia 40
            "create table SINC_ENV_TRAZ_REP ( V_COD_ENV nvarchar( 25 ),"
                    + "U_GUID uniqueidentifier PRIMARY KEY )",

            /*************************************************
             * Sentencia : 41                                *
             * Descripcion : Nueva tabla para saber los acuses escaneados por el repartidor *
             *************************************************/
            //Sentencia 41
            "create table ENVIOS_ACUSES (U_GUID_ENV uniqueidentifier, U_GUID uniqueidentifier, V_FICHERO nvarchar(250), constraint PK_ENVIOS_ACUSES primary key "
                    + "(U_GUID, U_GUID_ENV))",

            /*************************************************
             * Sentencia : 42                                *
             * Descripcion : Nueva tabla para saber las firmas de las entregas con acuse *
             *************************************************/
            //Sentencia 42
            "create table SINC_FIRMAS_ACUSE ( U_GUID uniqueidentifier PRIMARY KEY, U_GUID_ENV uniqueidentifier, T_FIRMA ntext, D_FEC datetime )",

            /*************************************************
             * Sentencia : 43                                *
             * Descripcion : Nueva columna para los mensajes de acuses.   *
             *************************************************/
            //Sentencia 43
            "alter table ENVIOS add V_MENS_ACUSE nvarchar(250)",

            /*************************************************
             * Sentencia : 44                                *
             * Descripcion : Creacion tabla SINC_DOC_CAP_ACUSE *
             *************************************************/
            //Sentencia 44
            "create table SINC_DOC_CAP_ACUSE ( U_GUID uniqueidentifier, U_GUID_ENV uniqueidentifier, D_FEC datetime,"
                    + " constraint PK_SINC_DOC_CAP_ACUSE primary key ( "
                    + " U_GUID ))",

            /*************************************************
             * Sentencia : 45                                *
             * Descripcion : Modificacion de la tabla SINC_FIRMAS_ACUSE para *
             *             : identificar el tipo de entrega a realizar        *
             *************************************************/
            //Sentencia 45
            "alter table SINC_FIRMAS_ACUSE add V_TIPO_ENTREGA nvarchar(1)",
    };

    /**
     * Key of the single SIS_VAR row that records the schema version. Entry 1 inserts that row with
     * I_ID 1 and onUpgrade reads it through this constant, while the version updates in onCreate
     * and onUpgrade match the same row with a literal 1.
     */
    private static final int I_ID = 1;


    /**
     * Returned by getContext, which open writes into its error logs; migrateIfNeeded receives the
     * constructor's context as a parameter instead of reading this field.
     */
    private final Context   context;
    /**
     * File name of the database; the helper opens it by this name and migrateIfNeeded uses it to
     * locate the same file on disk.
     */
    private final String    databaseName;
    /**
     * Owns creation and upgrade of the schema; every open call obtains db from it with
     * databaseKey, and that request is when onCreate or onUpgrade runs if the file needs it.
     */
    private final DatabaseHelper dbHelper;
    /**
     * The one connection every data method uses, replaced by each successful open. update, delete,
     * insert, rawQuery-based query and execSQL test it only for null, while the parameterised
     * query also reopens it when it is closed.
     */
    private SQLiteDatabase db;
    /**
     * Key passed to every getWritableDatabase or getReadableDatabase call and to the migration; it
     * stays null when SecureKeyManager throws, and the constructor carries on with that null.
     */
    private String databaseKey;

    /**
     * Must run before any other call. It loads the SQLCipher native libraries, fetches the key,
     * opens the database once so the helper creates or upgrades the schema at once, and finally
     * closes that connection. Callers must call open or openForThread afterwards before using a
     * data method, because db is left closed or null here.
     */
    public DBAdapter( Context context, String databaseName) {

        LogManager.getInstance().logDebug("Creando nueva instancia de la base de datos " + databaseName + ".");

        this.context = context;
        this.databaseName = databaseName;

        // Inicializar SQLCipher
        SQLiteDatabase.loadLibs(context);

        // Obtener clave segura
        try {
            // The result becomes databaseKey for every later open and for the migration; an
            // exception here is only logged and construction continues.
            databaseKey = SecureKeyManager.getOrCreateDatabaseKey(context, "DINAPAQ_DB_MASTER_KEY");
        } catch (Exception e) {
            LogManager.getInstance().logError("Error obteniendo clave segura", e);
        }

        // The helper is built without a key; the key is supplied on each getWritableDatabase or
        // getReadableDatabase call instead.
        dbHelper = new DatabaseHelper(context, databaseName);

        //Se abre la base de datos para saber si existe o no.
        try{
        	// Opening here makes the helper run onCreate on a new file, or onUpgrade when
        	// SENTENCIAS has grown, before any caller touches the data. Any exception, including
        	// one from a file that cannot be read with databaseKey, sends control to
        	// migrateIfNeeded; db then stays null and this constructor makes no second attempt, so
        	// the first open call is what reaches the migrated file.
        	db = dbHelper.getWritableDatabase(databaseKey);
        }  catch (Exception e) {
            // Si falla la apertura cifrada de una BD antigua, migrar a cifrada
            migrateIfNeeded(context);
        }

        //Si tiene conexion la cerramos y la reabriremos cuando sea necesario
        if( db != null ){
        	// Closes the connection opened only for the schema check, leaving db pointing at a
        	// closed connection until open replaces it.
        	db.close();
        }
    }

    /**
     * Rewrites the existing database file into a copy keyed with databaseKey and moves the copy
     * into the original file's place. It does nothing when the file is absent, and any exception
     * is logged and swallowed; a failure before the delete step leaves the original file as it
     * was.
     */
    private void migrateIfNeeded(Context context) {
        try {
        	File dbFile = context.getDatabasePath(databaseName);
            // Without a file there is nothing to copy, so the method returns without logging.
            if (!dbFile.exists()) return;

        	String path = dbFile.getAbsolutePath();
        	// The copy is built beside the original under the same name plus .enc, so app.db is
        	// exported to app.db.enc and the original stays intact until the copy is complete.
        	String encryptedPath = path + ".enc";

            // 1) Abrir la DB existente (plain)
            SQLiteDatabase plainDb = SQLiteDatabase.openDatabase(
                    path,
                    "",             // sin clave
                    null,           // sin factory
                    SQLiteDatabase.OPEN_READWRITE
            );

            // 2) Crear una DB cifrada nueva
            SQLiteDatabase encryptedDb = SQLiteDatabase.openOrCreateDatabase(
                    encryptedPath,
                    databaseKey, // clave segura
                    null
            );

            // 3) Migrar usando ATTACH DATABASE (SQLCipher)
            plainDb.rawExecSQL(
                    "ATTACH DATABASE '" + encryptedPath + "' AS encrypted KEY '" + databaseKey + "';"
            );

            // sqlcipher_export copies the schema and all rows of the main database into the
            // attached one, which the ATTACH statement above keys with databaseKey.
            plainDb.rawExecSQL("SELECT sqlcipher_export('encrypted');");
            // Detaching before the connections close releases the attached file so it can take the
            // original's name afterwards.
            plainDb.rawExecSQL("DETACH DATABASE encrypted;");

            // 4) Cerrar ambas conexiones
            plainDb.close();
            // encryptedDb was only opened to create the .enc file with the key; the export itself
            // went through plainDb, so this connection is closed without other use.
            encryptedDb.close();

            // 5) Reemplazar archivos
            File newDbFile = new File(encryptedPath);

            // The original is deleted before the rename because the copy must take its exact name,
            // which is the file the helper opens on the next open call.
            dbFile.delete();
            newDbFile.renameTo(dbFile);

            LogManager.getInstance().logInfo("Migración a base cifrada completada");

        } catch (Exception e) {
            // The exception is not rethrown, so the constructor continues with db still null.
            LogManager.getInstance().logError("Error migrando base de datos", e);
        }
    }

    /**
     * Writes a copy of the open database to backup.db in the directory given by
     * DinaActivity.getDirExternal("database") and returns that file. It returns null when db is
     * missing or closed, when the export throws, or when no file exists afterwards. Because the
     * constructor leaves db closed, callers must call open first.
     */
    public File exportUnencryptedBackup() {
        if (db == null || !db.isOpen()) {
            LogManager.getInstance().logError("Base de datos no abierta");
            return null;
        }

        try {
            // Crear el directorio de la base de datos
            File dbDir = DinaActivity.getDirExternal("database");
            // Creates the directory on first use; on later calls it already exists and the call
            // changes nothing.
            dbDir.mkdirs();

            // The file name is fixed, so each call replaces the previous backup rather than
            // keeping several.
            String fileName = "backup.db";
            String ruta = dbDir.getPath();

            // Ruta completa del archivo
            File backupFile = new File(ruta, fileName);

            // Asegurar directorio padre
            File parentDir = backupFile.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }

            // Borrar si ya existe
            if (backupFile.exists()) {
                // An existing file is removed so the ATTACH below starts from a new, empty file
                // instead of one that already holds the earlier backup's tables.
                backupFile.delete();
            }

            // Exportar a la ruta definida
            db.rawExecSQL(
                    "ATTACH DATABASE '" + backupFile.getAbsolutePath() + "' AS plaintext KEY '';"
            );

            // Copies the schema and all rows of the open database into the file attached under the
            // name plaintext, at backupFile's absolute path.
            db.rawExecSQL("SELECT sqlcipher_export('plaintext');");
            db.rawExecSQL("DETACH DATABASE plaintext;");

            // Returns the file only if it exists after the export; otherwise control falls through
            // to the final return null.
            if (backupFile.exists()) {
                LogManager.getInstance().logInfo("Backup sin cifrar creado en: " + ruta);
                return backupFile;
            }
        } catch (Exception e) {
            LogManager.getInstance().logError( "Error creando backup sin cifrar", e);
        }

        return null;
    }

    /**
     * Opens db for the calling thread. The forThread branch in the private open makes the same
     * helper calls as the other branch, so this differs from open(boolean) only in the flag it
     * passes.
     */
    public DBAdapter openForThread( final boolean escritura ){
    	return open( escritura , true );
    }

    /**
     * Opens db for writing when escritura is true, otherwise for reading. It returns this for
     * chaining even when opening fails, so callers learn of a failure only through getDatabase or
     * the -1 and null results of the data methods.
     */
    public DBAdapter open( final boolean escritura ){
    	return open( escritura , false );
    }

    /**
     * Replaces db with a connection from the helper. An already open connection is closed first
     * only when the current thread holds its lock; otherwise it is simply overwritten. Any failure
     * is logged and db keeps its previous value, which may be a closed connection or null.
     */
    private DBAdapter open(boolean escritura, boolean forThread) throws SQLException {
        if( db != null && db.isOpen() ){
            // Only a connection locked by the calling thread is closed here; one that the calling
            // thread has not locked is left open.
            if( db.isDbLockedByCurrentThread() ){
                db.close();
            }
        }
        try{
            // dbHelper is assigned once in the constructor; this branch logs the context and name
            // and returns without touching db.
            if(dbHelper == null){
                LogManager.getInstance().logError("DbHelper = null");
                LogManager.getInstance().logError("Context " + getContext() );
                LogManager.getInstance().logError("DatabaseName " + getDatabaseName() );
                return this;
            }
            if (forThread) {
                // Write mode asks the helper for a writable connection, which is also when any
                // pending onCreate or onUpgrade work runs.
                if( escritura ) {
                    try {
                        db = dbHelper.getWritableDatabase(databaseKey);
                        return this;
                    } catch (Exception e) {
                        LogManager.getInstance().logError("Error abriendo la base de datos en modo escritura ", e);
                    }
                } else {
                    try {
                        // Read mode; insert and query log isReadOnly, so the mode actually
                        // obtained shows up in the log.
                        db = dbHelper.getReadableDatabase(databaseKey);
                        return this;
                    } catch (Exception e) {
                        LogManager.getInstance().logError("Error abriendo la base de datos en modo lectura ", e);
                    }
                }
            }else {
                // Makes the same calls, in the same order, as the forThread branch above.
                if (escritura) {
                    try {
                        db = dbHelper.getWritableDatabase(databaseKey);
                        return this;
                    } catch (Exception e) {
                        LogManager.getInstance().logError("Error abriendo la base de datos en modo escritura ", e);
                    }
                } else {
                    try {
                        db = dbHelper.getReadableDatabase(databaseKey);
                        return this;
                    } catch (Exception e) {
                        LogManager.getInstance().logError("Error abriendo la base de datos en modo lectura ", e);
                    }
                }
            }
        } catch (Exception e) {
            // Reached only by exceptions thrown outside the inner try blocks, since each of those
            // catches its own open failure.
            LogManager.getInstance().logError("Error al abrir la base de datos " + getDatabaseName(), e);
            LogManager.getInstance().logError("Context " + getContext() );
        }
        // Returned whether or not opening succeeded.
        return this;
    }

    /**
     * Does nothing, so the connection stays open after a caller's close. It is closed only by open
     * when the calling thread holds its lock, or replaced by the next successful open.
     */
    public void close() {
        // La conexion no se cierra aqui.
    }

    /**
     * Returns the number of rows changed, or -1 when db is null. Unlike delete, exceptions from
     * the library's update propagate to the caller.
     */
    public int update( final String table, final ContentValues values, final String whereClause, final String[] whereArgs ){
        int result = -1;
        LogManager.getInstance().logInfo("Ejecutando update en: "+table);
        if( db != null ){
            result = db.update( table, values, whereClause, whereArgs);
        } else{
            LogManager.getInstance().logWarning("Base de datos no existente");
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, or -1 both when db is null and when the delete throws.
     * The exception is logged and not rethrown, so a result of -1 cannot tell those two cases
     * apart.
     */
    public int delete( final String table, final String whereClause, final String[] whereArgs ) {
        int result = -1;

        LogManager.getInstance().logInfo("Ejecutando delete en: "+table);
        if( db != null ){
            try{
                result = db.delete( table, whereClause, whereArgs );
            } catch ( Exception e ){
                LogManager.getInstance().logError("Error borrando registros", e);
            }
        } else{
            LogManager.getInstance().logWarning("Base de datos no existente");
        }
        return result;
    }

    /**
     * Returns the library's insert result, or -1 when db is null. Every call logs the values and
     * the connection's open and read-only state, which shows whether an insert was attempted on a
     * connection opened for reading.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        long result = -1;

        LogManager.getInstance().logInfo("Ejecutando insert en: "+table);
        if( db != null ){
            LogManager.getInstance().logInfo("nullColumnHack: "+nullColumnHack);
            LogManager.getInstance().logInfo("values: "+(values!=null?values.toString():""));
            LogManager.getInstance().logInfo("Db abierta: "+db.isOpen());
            LogManager.getInstance().logInfo("Db solo lectura: "+db.isReadOnly());
            result = db.insert(table,nullColumnHack,values);
        } else{
            LogManager.getInstance().logWarning("Base de datos no existente");
        }
        return result;

    }

    /**
     * Builds a SELECT from its parts through the library's query call and returns the cursor, or
     * null when db is null; the caller owns the cursor and must close it. A closed connection is
     * first reopened in read mode, which replaces db for every later caller too.
     */
    public Cursor query (boolean distinct, String table, String[] columns, String selection,
                         String[] selectionArgs, String groupBy, String having,  String orderBy, String limit
    ){
        Cursor cursor = null;

        LogManager.getInstance().logInfo("Ejecutando query en: "+table);
        if( db != null ){
            LogManager.getInstance().logInfo("distint: "+distinct);
            LogManager.getInstance().logInfo("selection: "+selection);
            LogManager.getInstance().logInfo("selectionArgs: "+(selectionArgs!=null?selectionArgs.toString():""));
            LogManager.getInstance().logInfo("groupBy: "+groupBy);
            LogManager.getInstance().logInfo("having: "+having);
            LogManager.getInstance().logInfo("orderBy: "+orderBy);
            LogManager.getInstance().logInfo("limit: "+limit);
            LogManager.getInstance().logInfo("Db abierta: "+db.isOpen());
            LogManager.getInstance().logInfo("Db solo lectura: "+db.isReadOnly());
            // open(false) assigns a new connection to db, so the query below runs on the reopened
            // connection; if reopening fails, the query runs on db as it stands.
            if( !db.isOpen() ){
                open(false);
            }

            cursor = db.query(distinct, table, columns, selection, selectionArgs,groupBy, having, orderBy, limit);
        } else{
            LogManager.getInstance().logWarning("Base de datos no existente");
        }
        return cursor;
    }

    /**
     * Runs the SQL text as given with no bound arguments, so any values must already be embedded
     * in the string. Unlike the other query it does not reopen a closed connection, and it returns
     * null when db is null.
     */
    public Cursor query ( String query ){
        Cursor cursor = null;

        LogManager.getInstance().logInfo("Ejecutando query: "+query);
        if( db != null ){

            LogManager.getInstance().logInfo("Db abierta: "+db.isOpen());
            LogManager.getInstance().logInfo("Db solo lectura: "+db.isReadOnly());
            cursor = db.rawQuery(query, null);

        } else{
            LogManager.getInstance().logWarning("Base de datos no existente");
        }
        return cursor;
    }

    /**
     * Runs a statement that returns no rows. A call made while db is null does nothing and reports
     * nothing, and library exceptions propagate to the caller.
     */
    public void execSQL( String sql ){
        if( db != null ){
            db.execSQL( sql );
        }
    }

    public Context getContext(){
        return context;
    }

    public String getDatabaseName(){
        return databaseName;
    }

    /**
     * Exposes the shared connection itself, which may be null or closed and is replaced by the
     * next successful open, so a holder should not keep it across open calls.
     */
    public SQLiteDatabase getDatabase(){
        return db;
    }

    /**
     * Asigna un orden de reparto inicial: negativo y decreciente para las
     * recogidas, positivo y creciente para los envios.
     *
     * @param database base de datos sobre la que se actualiza el orden
     */
    public static void ordenaRepartos(SQLiteDatabase database) {
        // Recogidas are numbered first, -1, -2, -3 and so on, in the order the query returns them,
        // since no ORDER BY is given; three rows get -1, -2 and -3. Each row is matched by its
        // U_GUID, so rows that share a U_GUID are all updated and keep the last number written.
        String sql = "Select "+ Recogidas.U_GUID +" from RECOGIDAS R ";
        Cursor cursor = database.rawQuery(sql, null);
            if(cursor != null && !cursor.isClosed()){
            if( cursor.getCount()>0 ){
                cursor.moveToFirst();
                int orden = -1;
                while( !cursor.isAfterLast() ){
                    // The result has a single column, so getColumnIndex finds U_GUID at position
                    // 0.
                    String guid = cursor.getString(cursor.getColumnIndex( Recogidas.U_GUID ));
                    try{
                        ContentValues valores = new ContentValues();
                        valores.put("I_ORDEN_REPARTO", orden);
                        int res = database.update("RECOGIDAS",valores,"U_GUID = '"+guid+"'",null);
                        // res counts the rows matched; 0 means no row had that U_GUID, and that
                        // case is only logged.
                        if( res > 0 ){
                            LogManager.getInstance().logInfo("Se ha actualizado el orden "+orden+" para la recogida" + guid);
                        } else{
                            LogManager.getInstance().logInfo("No se ha actualizado el orden "+orden+" para la recogida" + guid);
                        }
                    } catch ( Exception e ){
                        LogManager.getInstance().logError("No se ha actualizado el orden "+orden+" para la recogida" + guid, e);
                    }
                    // The counter moves on even when the update failed or matched nothing, so each
                    // row's number depends only on its position in the cursor.
                    orden--;
                    cursor.moveToNext();
                }

            }
            // Closes the recogidas cursor before the same variable is reused for ENVIOS.
            cursor.close();
        }

        // Envios get positive numbers from 1 upward in cursor order. Sorting ascending by
        // I_ORDEN_REPARTO therefore puts every recogida before every envio, and the recogidas
        // appear in reverse of their read order: with three recogidas and two envios the order is
        // -3, -2, -1, 1, 2.
        sql = "Select U_GUID from ENVIOS R ";
        cursor = database.rawQuery(sql, null);
        if(cursor != null && !cursor.isClosed()){
            if( cursor.getCount()>0 ){
                cursor.moveToFirst();
                int orden = 1;
                while( !cursor.isAfterLast() ){
                    String guid = cursor.getString(cursor.getColumnIndex( "U_GUID" ));

                    try{
                        ContentValues valores = new ContentValues();
                        valores.put("I_ORDEN_REPARTO", orden);
                        int res = database.update("ENVIOS",valores,"U_GUID = '"+guid+"'",null);
                        if( res > 0 ){
                            LogManager.getInstance().logInfo("Se ha actualizado el orden "+orden+" para el envio" + guid);
                        } else{
                            LogManager.getInstance().logInfo("No se ha actualizado el orden "+orden+" para el envio" + guid);
                        }
                    } catch ( Exception e ){
                        // A failed envio update is logged at info level and the loop continues, as
                        // for recogidas.
                        LogManager.getInstance().logInfo("No se ha actualizado el orden "+orden+" para el envio" + guid);
                    }
                    orden++;
                    cursor.moveToNext();
                }

            }
            cursor.close();

        }
    }

    /**
     * Ties the schema version to SENTENCIAS. The library compares the version stored in the file
     * with the number passed to super, and calls onCreate for a new file or onUpgrade when the
     * stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String databaseName) {

            // Passing SENTENCIAS.length as the version means that appending one statement raises
            // the version by one, which is what makes existing installs run that statement in
            // onUpgrade.
            super(context, databaseName, null, SENTENCIAS.length);
        }

        /**
         * Runs every statement on a new file. A statement that throws is logged and skipped, yet
         * version still advances, so the value written to I_VER is SENTENCIAS.length and a failed
         * statement is not retried by a later upgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            int version = 0;

            LogManager.getInstance().logWarning("Creando base de datos "+db.getPath());
            LogManager.getInstance().logInfo("La base de datos esta abierta: "+db.isOpen() + " y en solo lectura: "+db.isReadOnly());
            // Runs in array order because later entries, such as the indexes on ENVIOS and
            // RECOGIDAS and the SIS_TAREAS inserts, need tables made by earlier ones.
            for (int i = 0; i < SENTENCIAS.length; i++) {

                LogManager.getInstance().logWarning("Sentencia de la version actual: "+ SENTENCIAS[i]);
                try {

                    db.execSQL(SENTENCIAS[i]);

                } catch (Exception e) {

                    LogManager.getInstance().logError("No se ha podido lanzar la sentencia: "+ SENTENCIAS[i] , e);
                }

                version = i + 1;
            }



            ContentValues content = new ContentValues();
            content.put("I_VER", version);
            // Relies on entry 1 having inserted the row with I_ID 1; if that row is missing, the
            // update matches nothing and no version is recorded.
            db.update("SIS_VAR", content, "I_ID = 1",null);

            LogManager.getInstance().logWarning("La base de datos se creo con la version "+version);
        }

        /**
         * Runs the SENTENCIAS entries from index oldVersion to the end, then writes the resulting
         * count into SIS_VAR; oldVersion 45 with 46 entries runs only entry 45 and stores 46. As
         * in onCreate, a statement that throws is logged and skipped while the counter still
         * advances, so it is not attempted again on a later upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            LogManager.getInstance().logWarning("Actualizando base de datos desde "+oldVersion+" a "+newVersion);
            LogManager.getInstance().logInfo("La base de datos esta abierta: "+db.isOpen() + " y en solo lectura: "+db.isReadOnly());
            // versionDB is read from SIS_VAR only for the final log line; the loop below is driven
            // by oldVersion from the library, not by this value.
            int versionDB = 0;
            try{
                /**
                 * Obtenemos la versión de la base de datos.
                 */
                Cursor cursor = db.query( true, "SIS_VAR", new String[]{ "I_VER" }, "I_ID = "+I_ID,null,null,null,null,null);
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // does not run and versionDB stays 0.
                cursor.moveToFirst();
                while( !cursor.isAfterLast() ){
                    versionDB = cursor.getInt( cursor.getColumnIndex( "I_VER" ) );
                    cursor.moveToNext();
                }
                cursor.close();
            } catch ( SQLiteException e ){
                LogManager.getInstance().logError("No se ha podido consultar la version de la base de datos", e);
            }

            // Starts at oldVersion because entry i belongs to version i+1, so the entries below
            // oldVersion already ran when the file reached its stored version.
            for( int i = oldVersion; i < SENTENCIAS.length; i ++ ){
                LogManager.getInstance().logInfo("Sentencia de la version actual: "+ SENTENCIAS[i]);
                try {
                    db.execSQL(SENTENCIAS[i]);
					if( i == 73 ){
						ordenaRepartos( db );
					}
                } catch (Exception e) {

                    LogManager.getInstance().logError("No se ha podido lanzar la sentencia: "+ SENTENCIAS[i] , e);
                }
                // Reuses oldVersion as the running count; after the loop it equals
                // SENTENCIAS.length and is the value written to I_VER.
                oldVersion = i + 1;
            }

            ContentValues content = new ContentValues();
            content.put("I_VER", oldVersion);
            db.update("SIS_VAR", content, "I_ID = 1",null);

            // Logs the version read from SIS_VAR beside the count reached, so a stored I_VER that
            // differs from the library's version shows up here.
            LogManager.getInstance().logWarning("La base de datos se actualiza desde la version "+versionDB+" a la version "+oldVersion);
        } 
    }
}
