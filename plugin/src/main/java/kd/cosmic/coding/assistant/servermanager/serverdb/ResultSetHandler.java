/*
 * Callback that turns an open JDBC result set into a value of type T; ServerDB.query calls it
 * before the set is closed.
 */
package kd.cosmic.coding.assistant.servermanager.serverdb;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs)throws SQLException;
}
