// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.dataobjects.result;

/**
 * Outcome of a gateway call: status, data, message, status code and the exception if any.
 */
public class ResultObject<T> {
    private boolean status;
    private T resultData;
    private String message;
    private Long statusCode;
    private Exception exception;

    public ResultObject(boolean status) {
        this.status = status;
    }

    public ResultObject(boolean status, T resultData) {
        this.status = status;
        this.resultData = resultData;
    }

    public boolean status() {
        return status;
    }

    public T resultData() {
        return resultData;
    }

    public String message() {
        return message;
    }

    public Long statusCode() {
        return statusCode;
    }

    public Exception exception() {
        return exception;
    }

    public ResultObject<T> setResultData(T resultData) {
        this.resultData = resultData;
        return this;
    }

    public ResultObject<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public ResultObject<T> setStatusCode(Long statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public ResultObject<T> setException(Exception exception) {
        this.exception = exception;
        return this;
    }
}
