package at.galvozo.galvozo.model;

import at.galvozo.galvozo.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Model of the filter settings
 * Used when filtering a list of examinations
 */

public class Filtersetting implements Serializable {

    /**
     * The defaults disable the status and name filters and cover seven days before to seven days
     * after today.
     */
    public int status = 0;
    public List<String> names =  new ArrayList<>();
    /**
     * These strings are parsed as dd.MM.yyyy in ExaminationIndex.filterList.
     */
    public String from = DateUtil.getDateWithOffset(Calendar.DAY_OF_MONTH, -7);
    public String to = DateUtil.getDateWithOffset(Calendar.DAY_OF_MONTH, 7);
}
