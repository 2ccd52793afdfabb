/*
 * Keeps one process-wide store of captcha challenges keyed by ID. Asking for a challenge draws a
 * fresh random text, stores it with its creation time and returns a picture of it; validation
 * takes the entry out and compares the answer. The store is a concurrent map shared by every
 * request and is pruned of stale entries whenever a challenge is issued. The CaptchaService
 * challenge methods all route to that one issuing path.
 */
package com.adventnet.passtrix;

import com.octo.captcha.service.CaptchaService;
import com.octo.captcha.service.CaptchaServiceException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The program's image captcha: each captcha ID (kept in the session under "captchaID") gets a
 * random text drawn as a distorted image. A challenge can be answered once; answering it, right or
 * wrong, uses it up, and one left unanswered for too long expires.
 */
public class PMPCaptchaService implements CaptchaService {

    /**
     * Created when the class loads; every caller shares its map, so a challenge issued through one
     * caller can be answered through another.
     */
    private static final PMPCaptchaService INSTANCE = new PMPCaptchaService();

    /** Letters and digits that cannot be told apart from others (0/O, 1/l/I) are left out. */
    private static final String ALPHABET = "abcdefghjkmnpqrstuvwxyz23456789"; //No I18N
    /**
     * 31 symbols over 6 positions give 31^6 = 887,503,681 possible texts.
     */
    private static final int TEXT_LENGTH = 6;
    /**
     * draw fits six glyphs into this canvas: starting at x 14 and advancing 28 to 31 pixels, the
     * last glyph starts at x 169 at most.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 70;
    /**
     * A challenge exactly 180,000 ms old is still valid, since isExpired uses a strict
     * greater-than.
     */
    static final long CHALLENGE_LIFETIME_MILLIS = TimeUnit.MINUTES.toMillis(3);

    /**
     * One shared SecureRandom picks both the text and all the drawing noise.
     */
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();

    private static final class Challenge {
        final String text;
        final long createdAt = System.currentTimeMillis();

        Challenge(String text) {
            this.text = text;
        }
    }

    public static PMPCaptchaService getInstance() {
        return INSTANCE;
    }

    /** A new challenge for the ID (replacing any earlier one), as the image to show. */
    public BufferedImage getImageChallengeForID(String id, Locale locale) throws CaptchaServiceException {
        if (id == null) {
            throw new CaptchaServiceException("No captcha ID"); //No I18N
        }
        // Expired entries are only pruned here, when a challenge is issued; validation checks the
        // age itself, so an old entry still in the map is refused.
        removeExpired();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < TEXT_LENGTH; i++) {
            text.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        // Replaces any challenge already stored for the ID, so only the newest image can be
        // answered.
        challenges.put(id, new Challenge(text.toString()));
        return draw(text.toString());
    }

    @Override
    public Object getChallengeForID(String id) throws CaptchaServiceException {
        // The locale is passed on but the image does not depend on it.
        return getImageChallengeForID(id, Locale.getDefault());
    }

    @Override
    public Object getChallengeForID(String id, Locale locale) throws CaptchaServiceException {
        return getImageChallengeForID(id, locale);
    }

    @Override
    public String getQuestionForID(String id) throws CaptchaServiceException {
        return getQuestionForID(id, Locale.getDefault());
    }

    @Override
    public String getQuestionForID(String id, Locale locale) throws CaptchaServiceException {
        // The same question for every ID; the locale argument is ignored and I18NUserUtil picks
        // its own.
        return I18NUserUtil.getMsg("java.PMPCaptchaService.Type_the_characters_in_the_image");
    }

    /**
     * Whether the response (case ignored) is the text of the ID's challenge. The challenge is used up
     * either way; an unknown, used or expired ID throws.
     */
    @Override
    public Boolean validateResponseForID(String id, Object response) throws CaptchaServiceException {
        // Removing before checking makes every attempt final: after a wrong answer, a second try
        // with the same ID finds nothing and throws.
        Challenge challenge = id == null ? null : challenges.remove(id);
        if (challenge == null || isExpired(challenge, System.currentTimeMillis())) {
            throw new CaptchaServiceException("Invalid ID, could not validate unexisting or already validated captcha"); //No I18N
        }
        // Surrounding spaces are trimmed and case is ignored; a null response returns false, with
        // the challenge already used up.
        return response != null && challenge.text.equalsIgnoreCase(response.toString().trim());
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        // The concurrent map's iterator tolerates entries that other threads add or remove
        // meanwhile, and supports remove.
        for (Iterator<Challenge> it = challenges.values().iterator(); it.hasNext();) {
            if (isExpired(it.next(), now)) {
                it.remove();
            }
        }
    }

    private static boolean isExpired(Challenge challenge, long now) {
        return now - challenge.createdAt > CHALLENGE_LIFETIME_MILLIS;
    }

    /** The text with each letter turned and moved a little, over noise lines. */
    private BufferedImage draw(String text) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setStroke(new BasicStroke(1.5f));
            for (int i = 0; i < 8; i++) {
                // Noise lines take channel values 0 to 179 and letters 0 to 119, so no letter is
                // lighter than the lightest the lines may be.
                g.setColor(new Color(random.nextInt(180), random.nextInt(180), random.nextInt(180)));
                g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
            }
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, 34);
            int x = 14;
            for (char c : text.toCharArray()) {
                // Turns each glyph by up to 0.35 radians either way: nextDouble in [0, 1) less
                // 0.5, times 0.7.
                AffineTransform turn = AffineTransform.getRotateInstance((random.nextDouble() - 0.5) * 0.7);
                g.setFont(font.deriveFont(turn));
                g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
                // The baseline falls between 42 and 55 within the 70-pixel height.
                g.drawString(String.valueOf(c), x, 42 + random.nextInt(14));
                x += 28 + random.nextInt(4);
            }
        } finally {
            // Releases the graphics context even when drawing fails.
            g.dispose();
        }
        return image;
    }
}
