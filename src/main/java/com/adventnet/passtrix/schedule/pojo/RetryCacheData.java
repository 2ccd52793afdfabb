/*
 * Holds one retry record for a scheduled run, with Lombok generating a getter and setter for every
 * field, and converts itself into an org.json object.
 */
package com.adventnet.passtrix.schedule.pojo;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONObject;

@Setter
@Getter
public class RetryCacheData {

    private Long instanceId;
    private boolean isRetryEnabled;
    private int retryattempt;
    private Long scheduleEndTime;
    private String userName;
    private Long parentInstanceId;
    private Long parentScheduleId;
    private int retryInterval;
    private Long taskAuditId;
    private Long parentTaskAuditId;

    /**
     * Convert data into JSON
     * @return JSON form of this object
     * @throws JsonProcessingException when serialization fails
     */
    public JSONObject toJSON() throws JsonProcessingException {
        // Jackson serializes through the generated getters. The resulting string is then parsed
        // again so that callers get an org.json JSONObject rather than a Jackson tree.
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(this);
        JSONObject json = new JSONObject(jsonString);
        return json;
    }
}
