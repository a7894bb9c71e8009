package com.bravano.vvportal.worker.dbworker;

public class WorkerDatabase {

    /**
     * Turns "3,5" into "column = 3 or column = 5". Each id must parse as an int. Null or empty ids
     * give an empty selection.
     */
    public static StringBuilder constructIdWithOrSql(String ids, String column) {
        StringBuilder sb = new StringBuilder();
        if (ids == null || ids.isEmpty())
            return sb;

        for (String id : ids.split(",")) {
            if (sb.length() != 0)
                sb.append(" or ");
            sb.append(column).append(" = ").append(Integer.parseInt(id));
        }
        return sb;
    }
}
