package com.adventnet.passtrix;

import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.octo.captcha.service.CaptchaServiceException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the captcha image on GET and checks the submitted answer on POST.
 */
public class CaptchaServlet extends HttpServlet
{
    String imgType = null;

    @Override
    public void init(ServletConfig servletConfig) throws ServletException
    {
        super.init(servletConfig);
        imgType = servletConfig.getInitParameter("Image-Type");
        // Defaults to png and is lower-cased, so the format name given to ImageIO and the content
        // type below agree.
        imgType = imgType == null ? "png" : imgType.trim().toLowerCase();
        // Any other value falls back to png. Only png, jpg and jpeg are accepted.
        if(!imgType.equalsIgnoreCase("png") && !imgType.equalsIgnoreCase("jpg") && !imgType.equalsIgnoreCase("jpeg"))
            imgType = "png";
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
       throws ServletException, IOException
    {

        BufferedImage challenge;                     // a BufferedImage which is our
                                                     // Challenge to the User.

        ByteArrayOutputStream imgOutStream = new ByteArrayOutputStream();   // OutputStream where the writer can
                                                               // write the image

        byte[] captchaByteArray;                          // a ByteArray reference to access the
                                                     // Image data.

        String id;
        try{
            // The challenge is looked up by the ID kept in the session under captchaID.
            id = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "captchaID");
            // get a CaptchaService singleton instance
            PMPCaptchaService instance =  PMPCaptchaService.getInstance();
            // call the ImageCaptchaService getChallenge method
            // this creates a Image Captcha
            challenge =
               instance.getImageChallengeForID(id,
                            request.getLocale());

            // use the ImageIO to write the image in to the stream

            ImageIO.write(challenge, imgType, imgOutStream);

            // get the bytearray data from the stream
            captchaByteArray = imgOutStream.toByteArray();
        }
        // a Captcha Service Exception will be thrown when denied access or any
        // capatcha related problem happens
        catch(CaptchaServiceException cse)
        {
            cse.printStackTrace();
            // Nothing has been written yet, so the response is left with no body and no content
            // type.
            return;
        }
        // an IOException will be thrown while writing an stream
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            return;
        }

        // Flush it with the appropriate Image Type
        response.setContentType("image/"+(imgType.equalsIgnoreCase("png")?"png":"jpeg"));
        // Get the Servlet Output Strem
        ServletOutputStream outStream = response.getOutputStream();
        // The image is buffered in full first, so a failure above can still return before any byte
        // is sent.
        outStream.write(captchaByteArray);

        outStream.flush();

        // closing the Stream
        outStream.close();

    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {

        // retrieve the response
        boolean passedCaptchaTest = PMPCaptchaUtil.validateCaptcha(request, response);
        if(passedCaptchaTest)
        {
            // When Captcha is validated, the IP address is removed from the clients that have to pass the Captcha test.
            PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
            response.sendRedirect("/");
        }
        else
        {
            response.sendRedirect("/Captcha.cc");
        }
    }

}
