/*
 * Holds the settings of one schedule: its type, name, workflow, start time, the start date or day
 * its type needs, a run-now flag, and retry settings, all filled through setters or the
 * eleven-argument constructor. validateFields checks the fields the schedule type needs. On the
 * first failure it stores a message, looked up by key through MailTemplateConstants.getI18NMsg, in
 * validationMessage and returns false, so callers read getValidationMessage() after a false
 * result. setRetryData fills the retry fields together and supplies a default handler class, and
 * toString lists every field.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.client.util.ClientUtil;

public class ScheduleContext {

    private String dailyStartDate;
    private String dayOfMonth;
    private String dayOfWeek;
    /**
     * Stored and printed, but not checked by validateFields.
     */
    private String hourlyInterval;
    private String hourlyStartDate;
    private String onceStartDate;
    private String scheduleName;
    private String scheduleType;
    /**
     * Hour and minute are kept as strings and only parsed as integers during validation.
     */
    private String startTimeH;
    private String startTimeM;
    /**
     * Set only on a failed check and never cleared by a passing validateFields call, so a message
     * from an earlier failure remains readable.
     */
    private String validationMessage;
    private String workFlowName;
    private boolean isScheduleNow = false;
    private int retryCount = 0;
    private int retryTimePeriod = 0;
    private String retryTimeUnit;
    /**
     * Stays 0 unless the five-argument setRetryData supplies a value.
     */
    private int retryFactor;
    private String retryTaskClassName;

    public ScheduleContext() {
    }

    /**
     * The parameter order puts the minute before the hour (startTimeM, startTimeH). Retry fields
     * keep their defaults (0 and null) until setRetryData is called.
     */
    public ScheduleContext(String scheduleName, String workFlowName, String scheduleType, String startTimeM, String startTimeH, String onceStartDate, String hourlyInterval, String hourlyStartDate, String dailyStartDate, String dayOfWeek, String dayOfMonth) {
        setScheduleName(scheduleName);
        setWorkFlowName(workFlowName);
        setScheduleType(scheduleType);
        setStartTimeM(startTimeM);
        setStartTimeH(startTimeH);
        setOnceStartDate(onceStartDate);
        setHourlyInterval(hourlyInterval);
        setHourlyStartDate(hourlyStartDate);
        setDailyStartDate(dailyStartDate);
        setDayOfWeek(dayOfWeek);
        setDayOfMonth(dayOfMonth);
    }

    public boolean isScheduleNow() {
        return isScheduleNow;
    }

    public void setScheduleNow(boolean isScheduleNow) {
        this.isScheduleNow = isScheduleNow;
    }

    /**
     * Checks run in a fixed order: type, name, start time, then the date or day for the type. They
     * stop at the first failure, so only one message is kept. Type and name must be non-null and
     * made of letters, digits, underscore, hyphen, dot, comma and space.
     */
    public boolean validateFields() {

        if (scheduleType == null || !ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ ]*", scheduleType)) {
            setValidationMessage(MailTemplateConstants.getI18NMsg("java.ScheduleContext.Error_Invalid_Schedule_type"));
            return false;
        }

        if (scheduleName == null || !ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ ]*", scheduleName)) {
            setValidationMessage(MailTemplateConstants.getI18NMsg("java.ScheduleContext.Error_Invalid_Scheduel_Name"));
            return false;
        }


        // The start time is checked for every schedule type, including ones not named below.
        if (!validateMinuteAndHour(startTimeH, startTimeM)) {
            setValidationMessage(MailTemplateConstants.getI18NMsg("java.ScheduleContext.Error_Invalid_Start_Time"));
            return false;

        }


        // Once, Hourly and Daily each need their own start date in the shape one or two digits,
        // slash, one or two digits, slash, four digits. Weekly and Monthly only need the day to be
        // non-null, and its content is not inspected. A type outside these five that passes the
        // earlier checks is accepted.
        if ("Once".equals(scheduleType)) {
            if (onceStartDate == null || !ClientUtil.validateInput("(\\d{1,2})/(\\d{1,2})/(\\d{4})", onceStartDate)) {
                setValidationMessage(MailTemplateConstants.getI18NMsg("java.ScheduleContext.Error_Invalid_Date"));
                return false;
            }
        } else if ("Hourly".equals(scheduleType)) {
            if (hourlyStartDate == null || !ClientUtil.validateInput("(\\d{1,2})/(\\d{1,2})/(\\d{4})", hourlyStartDate)) {
                setValidationMessage(MailTemplateConstants.getI18NMsg("java.ScheduleContext.Error_Invalid_Date"));
                return false;
            }
        } else if ("Daily".equals(scheduleType)) {
            if (dailyStartDate == null || !ClientUtil.validateInput("(\\d{1,2})/(\\d{1,2})/(\\d{4})", dailyStartDate)) {
                setValidationMessage(MailTemplateConstants.getI18NMsg("java.ScheduleContext.Error_Invalid_Date"));
                return false;
            }
        } else if ("Weekly".equals(scheduleType)) {
            if (dayOfWeek == null) {
                setValidationMessage(MailTemplateConstants.getI18NMsg("java.ScheduleContext.Error_Invalid_Day_Of_Week"));
                return false;
            }
        } else if ("Monthly".equals(scheduleType)) {
            if (dayOfMonth == null) {
                setValidationMessage(MailTemplateConstants.getI18NMsg("java.ScheduleContext.Error_Invalid_Day_Of_Month"));
                return false;
            }
        }
        return true;
    }

    /**
     * Both strings must parse as ints. For null or non-numeric text, parseInt throws, which is
     * caught and reported as invalid. The upper bounds are a minute of at most 59 and an hour of
     * at most 24, with hour 24 allowed only with minute 0. So "24","00" passes, while "24","30"
     * and "12","60" fail.
     */
    private boolean validateMinuteAndHour(String hour, String min) {
        try {
            int minute = Integer.parseInt(min);
            int hrs = Integer.parseInt(hour);
            if (minute > 59 || hrs > 24) {
                return false;
            }
            if (hrs == 24 && minute > 0) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public String getDailyStartDate() {
        return dailyStartDate;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getHourlyInterval() {
        return hourlyInterval;
    }

    public String getHourlyStartDate() {
        return hourlyStartDate;
    }

    public String getOnceStartDate() {
        return onceStartDate;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public String getStartTimeH() {
        return startTimeH;
    }

    public String getStartTimeM() {
        return startTimeM;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public String getWorkFlowName() {
        return workFlowName;
    }

    public void setDailyStartDate(String dailyStartDate) {
        this.dailyStartDate = dailyStartDate;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setHourlyInterval(String hourlyInterval) {
        this.hourlyInterval = hourlyInterval;
    }

    public void setHourlyStartDate(String hourlyStartDate) {
        this.hourlyStartDate = hourlyStartDate;
    }

    public void setOnceStartDate(String onceStartDate) {
        this.onceStartDate = onceStartDate;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setStartTimeH(String startTimeH) {
        this.startTimeH = startTimeH;
    }

    public void setStartTimeM(String startTimeM) {
        this.startTimeM = startTimeM;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    public void setWorkFlowName(String workFlowName) {
        this.workFlowName = workFlowName;
    }

    /**
     * Shorthand that leaves the retry factor at 0 and lets the default handler class be chosen.
     */
    public void setRetryData(int retryCount, int retryTimePeriod, String retryTimeUnit) {
        setRetryData(retryCount, retryTimePeriod, retryTimeUnit, 0, null);
    }

    public void setRetryData(int retryCount, int retryTimePeriod, String retryTimeUnit, int retryFactor, String retryTaskClassName) {
        this.setRetryCount(retryCount);
        this.setRetryTimePeriod(retryTimePeriod);
        this.setRetryTimeUnit(retryTimeUnit);
        this.setRetryFactor(retryFactor);
        // A null class name is replaced by the default schedule retry handler class, so
        // getRetryTaskClassName() is non-null after either setRetryData call.
        if (retryTaskClassName == null) {
            retryTaskClassName = "com.adventnet.taskengine.internal.DefaultScheduleRetryHandler";
        }
        this.setRetryTaskClassName(retryTaskClassName);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryTimePeriod() {
        return retryTimePeriod;
    }

    public void setRetryTimePeriod(int retryTimePeriod) {
        this.retryTimePeriod = retryTimePeriod;
    }

    public String getRetryTimeUnit() {
        return retryTimeUnit;
    }

    public void setRetryTimeUnit(String retryTimeUnit) {
        this.retryTimeUnit = retryTimeUnit;
    }

    public int getRetryFactor() {
        return retryFactor;
    }

    public void setRetryFactor(int retryFactor) {
        this.retryFactor = retryFactor;
    }

    public String getRetryTaskClassName() {
        return retryTaskClassName;
    }

    public void setRetryTaskClassName(String retryTaskClassName) {
        this.retryTaskClassName = retryTaskClassName;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ScheduleContext [dailyStartDate=");
        builder.append(dailyStartDate);
        builder.append(", dayOfMonth=");
        builder.append(dayOfMonth);
        builder.append(", dayOfWeek=");
        builder.append(dayOfWeek);
        builder.append(", hourlyInterval=");
        builder.append(hourlyInterval);
        builder.append(", hourlyStartDate=");
        builder.append(hourlyStartDate);
        builder.append(", onceStartDate=");
        builder.append(onceStartDate);
        builder.append(", scheduleName=");
        builder.append(scheduleName);
        builder.append(", scheduleType=");
        builder.append(scheduleType);
        builder.append(", startTimeH=");
        builder.append(startTimeH);
        builder.append(", startTimeM=");
        builder.append(startTimeM);
        builder.append(", validationMessage=");
        builder.append(validationMessage);
        builder.append(", workFlowName=");
        builder.append(workFlowName);
        builder.append(", isScheduleNow=");
        builder.append(isScheduleNow);
        builder.append(", retryCount=");
        builder.append(retryCount);
        builder.append(", retryTimePeriod=");
        builder.append(retryTimePeriod);
        builder.append(", retryTimeUnit=");
        builder.append(retryTimeUnit);
        builder.append(", retryFactor=");
        builder.append(retryFactor);
        builder.append(", retryTaskClassName=");
        builder.append(retryTaskClassName);
        builder.append("]");
        return builder.toString();
    }

}
