package com.bravano.vvportal.worker;

import com.bravano.vvportal.tools.LogTool;
import com.bravano.vvportal.worker.dbworker.DAO;

import java.sql.SQLException;
import java.util.ArrayList;

public class ResponseModel {

    /**
     * Stores a series' count of new books on the shelf. bookIds is the series' new id list, which
     * only replaces the stored one when updateBookId is true.
     */
    public static void dealWithSeriesId(boolean updateBookId, int seriesId, String thumb, int addCount, StringBuilder bookIds, ArrayList<Integer> bookToBeCheck) {
        try {
            DAO.getInstance().updateBSAddCount(updateBookId, thumb, addCount, seriesId, bookIds.toString());
        } catch (SQLException e) {
            LogTool.logE(e);
        }
    }
}
