/*
 * Turns any Throwable that reaches the JAX-RS runtime from the SCIM endpoints into a SCIM error
 * response. It logs the exception at SEVERE, then chooses a status and a localized message by
 * exception type, falling back to 500. The body is built by ScimUtils.scimErrorResponse and sent
 * as JSON.
 */
package com.adventnet.passtrix.scim;

import com.adventnet.passtrix.scim.utils.ScimUtils;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.NotSupportedException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ScimExceptionMapper implements ExceptionMapper<Throwable>
{
    private static final Logger LOGGER;
    
    public Response toResponse(final Throwable exception) {
        // Logged before mapping, so client errors such as 400 still leave a stack trace in the
        // log.
        ScimExceptionMapper.LOGGER.log(Level.SEVERE, "Unhandled exception in SCIM API endpoint", exception);

        int statusCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
        String message = I18NUtil.getMsg("java.GlobalExceptionMapper.internal_server_error");
        
        // The checks stop at the first match. For example a NumberFormatException from a bad
        // numeric input falls to the last branch and yields 400 with the invalid-input message,
        // and anything unmatched keeps the 500 defaults set above.
        if (exception instanceof BadRequestException) {
            statusCode = Response.Status.BAD_REQUEST.getStatusCode();
            message = I18NUtil.getMsg("java.ScimExceptionMapper.invalid_request");
        } else if (exception instanceof NotFoundException) {
            statusCode = Response.Status.NOT_FOUND.getStatusCode();
            message = I18NUtil.getMsg("java.ScimExceptionMapper.resource_not_found");
        } else if (exception instanceof NotSupportedException) {
            statusCode = Response.Status.UNSUPPORTED_MEDIA_TYPE.getStatusCode();
            message = I18NUtil.getMsg("java.GlobalExceptionMapper.unsupported_media_type");
        } else if (exception instanceof IllegalArgumentException || exception instanceof NumberFormatException) {
            statusCode = Response.Status.BAD_REQUEST.getStatusCode();
            message = I18NUtil.getMsg("java.GlobalExceptionMapper.invalid_input_format");
        }

        final String errorResponse = ScimUtils.scimErrorResponse(message, String.valueOf(statusCode));
        // The content type is set explicitly, so the error body is always labelled
        // application/json.
        return Response.status(statusCode).entity((Object)errorResponse).type("application/json").build();
    }
    
    static {
        LOGGER = Logger.getLogger(ScimExceptionMapper.class.getName());
    }
}
