package io;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class can find BLOB in a database with given request.
 */

public class Database {
    
    /**
     * Messenger-class for Database.getBlobBytes(DB_Messenger)
     */
    public static class DB_Messenger {
        public String driver;
        public String url;
        public String user;
        public String password;
        public String sql;
        public String column;
        
        public DB_Messenger(String driver, String url, String user, String password, String table, String condition, String column) {
            this.driver = driver;
            this.url = url;
            this.user = user;
            this.password = password;
            // The table and condition are joined into the SQL text here and kept only inside sql,
            // while column is kept separately because it is needed again to read the result.
            this.sql = "SELECT " + column + " FROM " + table + " WHERE " + condition + ";";
            this.column = column;
        }
        
        @Override
        public String toString() {
            return "DRIVER: " + driver + "\nURL: " + url
                 + "\nUSER: " + user + "\nPASSWORD: " + password
                 + "\nSQL: " + sql + "\nCOLUMN: " + column;
        }
    }
    
    /**
     * This method loads the database driver, executes SQL query and returns byte array from the first found BLOB.
     * @param crate instance of Database.DB_Messenger class
     * @return byte[] if there is a BLOB in the database for the given request, null otherwise
     */
    public static byte[] getBlobBytes(DB_Messenger crate) {
        Connection conn = null;
        Statement stmt = null;
        byte[] result = null;
        try{
           // Loading the driver class by name registers it with DriverManager before the
           // connection is requested.
           Class.forName(crate.driver);
           System.out.println("--- Connecting to the database ---".toUpperCase());
           conn = DriverManager.getConnection(crate.url, crate.user, crate.password);
           System.out.println("--- Executing the query ---".toUpperCase());
           stmt = conn.createStatement();
           ResultSet rs = stmt.executeQuery(crate.sql);
           Blob blob;
           // Rows are scanned in order and the first non-null, non-empty BLOB wins; if no row has
           // one, result stays null.
           while(rs.next()) {
               blob = rs.getBlob(crate.column);
               if(blob != null && blob.length() > 0) {
                    // Blob positions start at 1, so this reads the whole value, with its length
                    // narrowed to int.
                    result = blob.getBytes(1, (int)blob.length());
                    System.out.println("--- The BLOB was found ---".toUpperCase());
                    break;
               }
           }
           rs.close();
           stmt.close();
           conn.close();
        }catch(SQLException se){
           se.printStackTrace();
        }catch(Exception e){
           e.printStackTrace();
        }finally{
           try{
              if(stmt!=null)
                 stmt.close();
           }catch(Exception ignore){}
           try{
              if(conn!=null)
                 conn.close();
           }catch(Exception ignore){}
        }
        return result;
     }
    
}
