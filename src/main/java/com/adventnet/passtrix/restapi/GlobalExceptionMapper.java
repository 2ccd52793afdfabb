/*
 * Maps a Throwable handed to it by the JAX-RS runtime to an HTTP status and a localized message,
 * logs it at a level set by that status, and returns a JSON error body. The else-if chain runs
 * from specific JAX-RS exception subclasses to the generic WebApplicationException and then to
 * argument errors, so its order decides which branch wins.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.utils.I18NUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotAcceptableException;
import javax.ws.rs.NotAllowedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.NotSupportedException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.json.JSONObject;

// Catches any unhandled exception thrown from a restapi endpoint and converts
// it into a { "operation": { "name": "GLOBAL_ERROR_HANDLER", "result": { "status": "Failed", "message": "..." } } }
// JSON response.

@Provider
public class GlobalExceptionMapper implements ExceptionMapper<Throwable> {

    /**
     * Logger shared by all calls, used both for the exception itself and for failures while
     * building the response body.
     */
    private static final Logger LOGGER = Logger.getLogger(GlobalExceptionMapper.class.getName());

    @Override
    public Response toResponse(Throwable exception) {
        // Defaults apply to anything no branch matches, so an unrecognised exception type yields
        // 500 with the internal-server-error message.
        int statusCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
        String message = I18NUtil.getMsg("java.GlobalExceptionMapper.internal_server_error");

        // These subclasses of WebApplicationException must be tested before the generic branch, or
        // they would fall into it and lose their specific message.
        if (exception instanceof BadRequestException) {
            statusCode = Response.Status.BAD_REQUEST.getStatusCode();
            message = I18NUtil.getMsg("java.GlobalExceptionMapper.invalid_request");
        } else if (exception instanceof NotFoundException) {
            statusCode = Response.Status.NOT_FOUND.getStatusCode();
            message = I18NUtil.getMsg("java.GlobalExceptionMapper.resource_not_found");
        } else if (exception instanceof NotAllowedException) {
            statusCode = Response.Status.METHOD_NOT_ALLOWED.getStatusCode();
            message = I18NUtil.getMsg("java.GlobalExceptionMapper.method_not_allowed");
        } else if (exception instanceof NotSupportedException) {
            statusCode = Response.Status.UNSUPPORTED_MEDIA_TYPE.getStatusCode();
            message = I18NUtil.getMsg("java.GlobalExceptionMapper.unsupported_media_type");
        } else if (exception instanceof NotAcceptableException) {
            statusCode = Response.Status.NOT_ACCEPTABLE.getStatusCode();
            message = I18NUtil.getMsg("java.GlobalExceptionMapper.not_acceptable");
        } else if (exception instanceof WebApplicationException) {
            WebApplicationException webEx = (WebApplicationException) exception;
            // The status comes from the exception's own response; only 404 and 400 get a matching
            // message, so a 403 keeps status 403 with the default internal-server-error text.
            statusCode = webEx.getResponse().getStatus();
            if (statusCode == Response.Status.NOT_FOUND.getStatusCode()) {
                message = I18NUtil.getMsg("java.GlobalExceptionMapper.resource_not_found");
            } else if (statusCode == Response.Status.BAD_REQUEST.getStatusCode()) {
                message = I18NUtil.getMsg("java.GlobalExceptionMapper.invalid_request");
            }
        } else if (exception instanceof IllegalArgumentException || exception instanceof NumberFormatException) {
            statusCode = Response.Status.BAD_REQUEST.getStatusCode();
            message = I18NUtil.getMsg("java.GlobalExceptionMapper.invalid_input_format");
        }

        // Only 5xx statuses are logged as SEVERE with the stack trace; client errors log just the
        // exception message, which may be null.
        if (statusCode >= 500) {
            LOGGER.log(Level.SEVERE, "Unhandled exception in REST API endpoint", exception);
        } else {
            LOGGER.log(Level.WARNING, "Client error in REST API endpoint: {0}", exception.getMessage());
        }

        try {
            JSONObject errorResponse = new JSONObject();
            JSONObject operation = new JSONObject();
            operation.put("name", "GLOBAL_ERROR_HANDLER");
            operation.put("result", new JSONObject()
                    .put("status", "Failed")
                    .put("message", message));
            errorResponse.put("operation", operation);

            return Response.status(statusCode)
                    .entity(errorResponse.toString())
                    .type(MediaType.APPLICATION_JSON)
                    .build();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error creating error response", e);
            // Fallback body keeps the chosen status and message but leaves out the operation name.
            return Response.status(statusCode)
                    .entity("{\"operation\":{\"result\":{\"status\":\"Failed\",\"message\":\"" + message + "\"}}}")
                    .type(MediaType.APPLICATION_JSON)
                    .build();
        }
    }
}
