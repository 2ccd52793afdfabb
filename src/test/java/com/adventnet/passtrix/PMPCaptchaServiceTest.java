package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.octo.captcha.service.CaptchaServiceException;

import java.awt.image.BufferedImage;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class PMPCaptchaServiceTest {

    @Test
    void aChallengeIsAnsweredOnceAndUnknownOnesAreRefused() {
        PMPCaptchaService service = PMPCaptchaService.getInstance();
        BufferedImage image = service.getImageChallengeForID("session-captcha-1", Locale.ENGLISH);
        assertEquals(200, image.getWidth());
        assertFalse(service.validateResponseForID("session-captcha-1", "not-the-text!"));
        assertThrows(CaptchaServiceException.class, () -> service.validateResponseForID("session-captcha-1", "not-the-text!"),
                "a wrong answer uses the challenge up, so guessing again needs a new image");
        assertThrows(CaptchaServiceException.class, () -> service.validateResponseForID("never-issued", "abc"));
    }
}
