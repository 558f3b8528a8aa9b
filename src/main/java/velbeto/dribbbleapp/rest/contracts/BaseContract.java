/*
 * Shared base for table contracts: a common "_id" key column and two helpers that build column
 * names.
 */
package velbeto.dribbbleapp.rest.contracts;

public abstract class BaseContract {

    public static final String ID = "_id";

    /**
     * Joins table and column with an underscore, e.g. ("follow", "user_id") gives
     * "follow_user_id".
     */
    protected static String getColumnName(String tableName, String columnName) {
        return tableName + "_" + columnName;
    }
    /**
     * Qualifies a column with its table for SQL, e.g. ("follow", "_id") gives "follow._id".
     */
    protected static String getFullColumnName(String tableName, String columnName) {
        return tableName + "." + columnName;
    }
    public abstract String create();

}
