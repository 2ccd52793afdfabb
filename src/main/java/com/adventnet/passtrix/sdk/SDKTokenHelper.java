/*
 * Issues and checks short-lived SDK tokens. getSDKToken signs a JWT with an in-memory RSA key,
 * encrypts its compact form with the configured cryptography class and a per-process key, and
 * Base64-encodes the result. The JWT's subject is the policy id, its audience is the client id,
 * its issuer is "PAM " plus the local host name, and it lives two minutes. validateSDKToken
 * reverses those steps, verifies the signature and claims, and resolves the client and user
 * through SDKUtil. All keys are generated when the class loads, so tokens issued before a restart
 * cannot be verified afterwards.
 */
package com.adventnet.passtrix.sdk;

import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.proc.BadJOSEException;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.jwt.SignedJWT;

import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class SDKTokenHelper {

    private static Logger logger = Logger.getLogger(SDKTokenHelper.class.getName());
    private static JWEAlgorithm alg;
    private static EncryptionMethod enc;
    private static KeyPairGenerator rsaGen;
    private static RSAPublicKey encryptionRSAPublicKey, signingRSAPublicKey;
    private static RSAPrivateKey encryptionRSAPrivateKey, signingRSAPrivateKey;
    private static SecretKey cek;
    private static byte[] jwtEncryptionKey;

    static {
        try {
            alg = JWEAlgorithm.RSA_OAEP_256;
            enc = EncryptionMethod.A128CBC_HS256;
            rsaGen = KeyPairGenerator.getInstance("RSA");
            // Both RSA key pairs are 2048-bit and held only in memory; on NoSuchAlgorithmException
            // the error is logged at FINEST and the keys stay null.
            rsaGen.initialize(2048);

            KeyPair encryptionRSAKeyPair = rsaGen.generateKeyPair();
            encryptionRSAPublicKey = (RSAPublicKey) encryptionRSAKeyPair.getPublic();
            encryptionRSAPrivateKey = (RSAPrivateKey) encryptionRSAKeyPair.getPrivate();

            KeyPair signingRSAKeyPair = rsaGen.generateKeyPair();
            signingRSAPublicKey = (RSAPublicKey) signingRSAKeyPair.getPublic();
            signingRSAPrivateKey = (RSAPrivateKey) signingRSAKeyPair.getPrivate();;

            // Key for the symmetric layer that the configured cryptography class wraps around the
            // signed token; a new one is made on every class load.
            jwtEncryptionKey = PasswordGenerator.generate32BitPasswordKey().getBytes();
        } catch (NoSuchAlgorithmException e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
    }
    
    private static SignedJWT generateSDKJWS(long clientId, long policyId, long userId) throws Exception {

        // The issuer embeds the host name resolved at signing time, and validateSDKToken compares
        // it with the name resolved at validation time.
        String hostname = InetAddress.getLocalHost().getHostName();
        JWSSigner signer = new RSASSASigner(signingRSAPrivateKey);

        // userId is not placed in the claims; validation derives the user from the policy id in
        // the subject. The lifetime is 1000 * 60 * 2 = 120000 ms.
        JWTClaimsSet claimsSet = new JWTClaimsSet.Builder().subject(String.valueOf(policyId))
                .audience(String.valueOf(clientId)).issueTime(new Date()).issuer("PAM " + hostname)
                .expirationTime(new Date(new Date().getTime() + 1000 * 60 * 2)).build(); //token valid for 2 minutes
        SignedJWT signedJWT = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).type(new JOSEObjectType("jwt")).build(), claimsSet);
        signedJWT.sign(signer);

        return signedJWT;
    }

    public static JSONObject getSDKToken(long clientID, long policyId, long userId) throws Exception {
        SignedJWT signedJWT = generateSDKJWS(clientID, policyId, userId);

        // The compact JWS string is encrypted before Base64 encoding, so the returned token cannot
        // be parsed directly as a JWT.
        byte[] encrypted = PassTrixOnPremUtil.loadCryptographyClassFromConf().encrypt(signedJWT.serialize(), jwtEncryptionKey);

        String encrypted64 = Base64.encodeBase64String(encrypted);

        JSONObject result = new JSONObject();
        result.put("token", encrypted64);

        return result;
    }

    public static JSONObject validateSDKToken(String token) throws Exception {

        Base64 codec = new Base64();
        // Steps run in the reverse order of getSDKToken: Base64 decode, decrypt with the same
        // process key, then parse the JWS.
        byte[] encryptedToken = codec.decode(token);
        byte[] jwsArr = PassTrixOnPremUtil.loadCryptographyClassFromConf().decrypt(encryptedToken, jwtEncryptionKey);
        token = new String(jwsArr);
        String hostname = "PAM " + InetAddress.getLocalHost().getHostName();
        JWSObject jwsObject = JWSObject.parse(token);
        JWSVerifier verifier = new RSASSAVerifier(signingRSAPublicKey);
        // The signature is checked against the signing public key before any claim is trusted.
        boolean isSignatureValid = jwsObject.verify(verifier);
        if (!isSignatureValid) {
            throw new BadJOSEException("JWT Signature invalid");
        }

        JWT idToken = JWTParser.parse(token);
        JWTClaimsSet claimsSet = idToken.getJWTClaimsSet();

        // The header algorithm must be RS256, which is what generateSDKJWS writes.
        if (!"RS256".equals(idToken.getHeader().getAlgorithm().toString())) {
            throw new BadJOSEException("Unexpected algorithm");
        }

        // Only the first audience is read, and get(0) throws when the token has none; a blank
        // audience is rejected below.
        String audience = claimsSet.getAudience().get(0);
        String subject = claimsSet.getSubject().toString();
        String issuer = claimsSet.getIssuer().toString();
        Date expirationTime = claimsSet.getExpirationTime();

        Date currentTime = new Date();

        if("".equals(audience.trim())){
            throw new BadJOSEException("Audience claim missing");
        }
        
        if (expirationTime.before(currentTime)) {
            throw new BadJOSEException("Expired JWT");
        }

        // Fails when the host name has changed since the token was issued or the token came from
        // another host.
        if (!hostname.equals(issuer)) {
            throw new BadJOSEException("Bad host");
        }
        
        // Audience and subject must parse as longs, otherwise NumberFormatException is thrown;
        // SDKUtil then decides whether the client may use the policy.
        if(!SDKUtil.isClientValidForPolicy(Long.parseLong(audience), Long.parseLong(subject))){
            throw new BadJOSEException("Invalid client");
        }
        JSONObject clientDetails = new JSONObject();
        clientDetails.put("clientId", Long.parseLong(audience));
        // The user id comes from the policy through SDKUtil, not from the token.
        clientDetails.put("userId", SDKUtil.getAssociatedUserID(Long.parseLong(subject)));
        return clientDetails;
       
    }

}
