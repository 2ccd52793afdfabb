package com.adventnet.passtrix.twofactor;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.twofactor.multifactor.constants.APISettings;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This class to send SMS through SMPP Protocol
 *
 *
 */
public class SMPPAction
{

    private static Logger logger = Logger.getLogger(SMPPAction.class.getName());

    private static String errorCode = null;
    private String userName = null;
    private String password = null;
    private String sourceAddr = "";
    private String systemType = "";
    private SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
    private Socket smppConnection;
    private DataInputStream instr ;
    private DataOutputStream out;
    private byte[] bindOrSubmitBytes;
    public int sequenceNumber = 1;
    private int requestlength;
    private Integer sourceAddrTon = 0;
    private Integer sourceAddrNpi = 0;
    private Integer destAddrTon = 0;
    private Integer destAddrNpi = 0;
    private int smppTimeOut = 1000;
    private String esmeBindType = "0";
    private String smppHost = "";
    private int smppPort = 0;
    
    public SMPPAction()
    {

    }

     /**
     *
     * @param       userId
     * @param       jscookei
     * @return      boolean
     * @throws      Exception
     *
     */
    public static boolean sendSMPPSMSAction(Long userId,String jscookei) throws Exception
    {
        JSONObject smppDetails = PMPSMSUtils.getSMSSettingDetails();
        String apiSettings = (String) smppDetails.get(APISettings.APISETTINGS.toString());
        String mobNumber = PMPSMSUtils.getMobileNumOfUser(userId);
        if(mobNumber != null && !"".equals(mobNumber) && !mobNumber.contains("null")) {
            return sendSMPPSMSAction(userId,jscookei,apiSettings,mobNumber,false);
        }else {
            logger.log(Level.INFO, I18NUserUtil.getMsg("java.admin.twofactor.user.mobileno.doesnot.exit", userId.toString()));
            return false;
        }
    }
    /**
     *
     * @param       userId
     * @param       jscookei
     * @param       apiSettings
     * @param       number
     * @return      boolean
     * @throws      Exception
     */
    public static boolean sendSMPPSMSAction(Long userId,String jscookei,String apiSettings,String number,Boolean testcase) throws Exception
    {
        SMPPAction smppAction = new SMPPAction();
        try
        {
            JSONParser parser = new JSONParser();
            apiSettings = PMPSMSUtils.updateHiddenCredFromDB(apiSettings);
            org.json.simple.JSONObject api_Settings = (org.json.simple.JSONObject) parser.parse(apiSettings);
            smppAction.smppHost = (String) api_Settings.get("SMPP_SERVERNAME");
            smppAction.userName = (String) api_Settings.get("SMPP_USERNAME");
            smppAction.password = (String) api_Settings.get("SMPP_PASSWORD");
            smppAction.smppPort =((Long) api_Settings.get("SMPP_PORT")).intValue();
            smppAction.sourceAddr = (String) api_Settings.get("SMPP_SOURCE_ADDRESS");
            smppAction.systemType = (String) api_Settings.get("SMPP_ESME_SYSTEM_TYPE");
            smppAction.esmeBindType = (String) api_Settings.get("SMPP_ESME_BIND_TYPE");
            smppAction.sourceAddrTon = Integer.valueOf((String) api_Settings.get("SMPP_SOURCE_ADDRESS_TON"));
            smppAction.sourceAddrNpi = Integer.valueOf((String) api_Settings.get("SMPP_SOURCE_ADDRESS_NPI"));
            smppAction.destAddrTon = Integer.valueOf((String) api_Settings.get("SMPP_DESTINATION_ADDRESS_TON"));
            smppAction.destAddrNpi = Integer.valueOf((String) api_Settings.get("SMPP_DESTINATION_ADDRESS_NPI"));
            String custm_msg = (String) api_Settings.get(APISettings.CUSTOM_MESSAGE.toString());
            try
            {
                int sysId = connectAndBind(smppAction);
                if (sysId == 0)
                {
                    String message = SMSTwoFactorPassword.otpMessage(userId,jscookei,custm_msg,testcase);
                    if (message == null || message.equals(""))
                    {
                        logger.log(Level.INFO, "Message is empty, not sending SMS.");
                        return false;
                    }
                    else
                    {
                        int submitStatus = submitMessage(smppAction, number, message.getBytes("UTF-16BE"));
                        unBind(smppAction);
                        if (submitStatus != 0)
                        {
                            return false;
                        }
                    }
                }
                else
                {
                    logger.log(Level.INFO, "Not able to send message to this SMPP Server.");
                    return false;
                }
            }
            catch (Exception excp)
            {
                logger.log(Level.INFO, excp.getMessage());
                return false;
            }
        }
        catch (Exception excp)
        {
            logger.log(Level.INFO, excp.getMessage());
            return false;
        }
        finally{
            try{
                if( smppAction.instr != null)smppAction.instr.close();
            }
            catch(Exception excp)
            {
                logger.log(Level.INFO, excp.getMessage());
                
            }
            try{
                if(smppAction.out != null)smppAction.out.close();
            }
            catch(Exception excp)
            {
                logger.log(Level.INFO, excp.getMessage());
                
            }
        } 
        return true;
    }

    /**
     *
     * @param       smppAction
     * @return      int
     * @throws      Exception
     *
     */
    public static int connectAndBind(SMPPAction smppAction) throws Exception
    {
        int sysId =1;
        try
        {
            logger.log(Level.INFO, "SMS : Connecting SMPP Socket Connection ");
            smppAction.smppConnection = new Socket(smppAction.smppHost, smppAction.smppPort);
            smppAction.instr = new DataInputStream(new BufferedInputStream(smppAction.smppConnection.getInputStream(), 65536));
            smppAction.out = new DataOutputStream(smppAction.smppConnection.getOutputStream());
            smppAction.smppConnection.setSoTimeout(smppAction.smppTimeOut * 1000);
            logger.log(Level.INFO,I18NUserUtil.getMsg("java.twofactoraction.SMPP.connection"),smppAction.smppTimeOut);

            //construct the bind request
            smppAction.bindOrSubmitBytes = new byte[4]; //initializes 4 bytes
            smppAction.requestlength = 4; //length field is updated after each append

            assignLength(smppAction, smppAction.requestlength);
            append(smppAction, (short) 2); //BIND_TRANSMITTER
            append(smppAction, 0); //status field is 0 for the request
            append(smppAction, smppAction.sequenceNumber);
            smppAction.sequenceNumber++;
            append(smppAction, smppAction.userName); //username
            append(smppAction, smppAction.password); //password
            append(smppAction, smppAction.systemType); //system type
            byte typeOfNumber = (byte) '\u0034';
            append(smppAction, typeOfNumber); //interface version 3.4
            byte numberingPlanIndicator = (byte) '\u0000';
            append(smppAction, numberingPlanIndicator); //addr ton
            append(smppAction, (byte) '\u0000'); //addr npi
            append(smppAction, (byte) '\u0000'); //add null byte for address range


            smppAction.out.write(smppAction.bindOrSubmitBytes);
            smppAction.out.flush();
            sysId = processBindOrSubmitResponse(smppAction);
            logger.log(Level.INFO, "CustomSMSProvider  SMS : Finished Response, SystemId = ",sysId);

        }
        catch (UnknownHostException e)
        {
            logger.log(Level.INFO, "Unknown host: ", smppAction.smppHost);
        }
        catch (ConnectException e)
        {
            String smppHostPort = smppAction.smppHost + ":" + smppAction.smppPort;
            logger.log(Level.INFO, "Connection refused to ", smppHostPort);
        }
        catch (SocketTimeoutException e)
        {
            logger.log(Level.INFO, "Connection timed out");

        }
        catch (IOException e)
        {

            logger.log(Level.INFO, "I/O error while connecting to SMPP");
        }
        catch (Exception excp)
        {
            logger.log(Level.INFO, "Exception while Connect and Binding to server :", excp.getMessage());
        }
        finally
        {
            if (sysId == 0)
            {
                logger.log(Level.INFO, "Connected and Bind to SMPP Server is successful.");
            }
            else
            {
                logger.log(Level.INFO, "Not able to Connect and Bind to SMPP Server.");
                try
                {
                    if (smppAction.smppConnection != null){
                        smppAction.smppConnection.close();
                    }
                }
                catch (Exception excp)
                {
                    logger.log(Level.INFO, "Error in closing socket connection ", excp.getMessage());
                }
            }
        }
        return sysId;
    }

    /**
     *
     * @param   smppAction
     * @param   number
     * @param   message
     * @return  int
     */
    public static int submitMessage(SMPPAction smppAction, String number, byte[] message)
    {
        int messageId = 1;
        
        try
        {
            smppAction.bindOrSubmitBytes = new byte[4]; //initializes 4 bytes
            smppAction.requestlength = 4; //length field is updated after each append
            assignLength(smppAction, smppAction.requestlength);

            final short _SubmitSMPDUCode = 4;

            append(smppAction, _SubmitSMPDUCode);
            append(smppAction, 0); //status field is 0 for the request
            append(smppAction, smppAction.sequenceNumber);
            smppAction.sequenceNumber++;
            append(smppAction, ""); //service type
            append(smppAction, (byte) smppAction.sourceAddrTon.intValue()); //source addr ton
            append(smppAction, (byte) smppAction.sourceAddrNpi.intValue()); //source addr npi
            append(smppAction, smppAction.sourceAddr); //source address
            append(smppAction, (byte) smppAction.destAddrTon.intValue()); //dest addr ton
            append(smppAction, (byte) smppAction.destAddrNpi.intValue()); //dest addr npi
            append(smppAction, "" + number); //dest address
            append(smppAction, (byte) '\u0000'); //esm_class
            append(smppAction, (byte) '\u0000'); //protocol id
            append(smppAction, (byte) '\u0003'); //priority flag
            append(smppAction, (byte) '\u0000'); //schedule_delivery_time  
            append(smppAction, (String) null); //validity_period 
            append(smppAction, (byte) '\u0000');  //registered_delivery     
            append(smppAction, (byte) '\u0000');  //replace_if_present_flag    
            append(smppAction, (byte) '\u0008');  //data coding
            append(smppAction, (byte) '\u0000');  //sm_default_msg_id
            int messageByteLen = message.length;
            if (messageByteLen <= 254)
            {
                //sm_length
                append(smppAction, (byte) messageByteLen);
                //short_message
                append(smppAction, message);
            }
            else
            {
                //sm_length;
                append(smppAction, (byte) 0);
                //message_payload tag
                append(smppAction, shortToBytes((short) 1060));

                //message_payload length
                append(smppAction, shortToBytes((short) messageByteLen));

                //short_message
                append(smppAction, message);
            }

            logger.log(Level.INFO, "SMS : Going to Submit Message");
            smppAction.out.write(smppAction.bindOrSubmitBytes);
            smppAction.out.flush();
            logger.log(Level.INFO, "SMS : Message is submitted,Reading response");
            messageId = processBindOrSubmitResponse(smppAction);
            logger.log(Level.INFO, "SMS : Finished response, MessageId = ", messageId);
        }
        catch (Exception excp)
        {
            logger.log(Level.INFO, " SMS : Exception while Submitting MSG and Gettting response : ", excp.getMessage());
        }
        finally
        {
            if (messageId == 0)
            {
                logger.log(Level.INFO, "Message submitted successfully.");
            }
            else
            {
                logger.log(Level.INFO, "Not able to submit message to SMPP Server.");
            }
        }
        return messageId;
    }

    /**
     *
     * @param smppAction
     * @return int
     */
    public static int processBindOrSubmitResponse(SMPPAction smppAction)
    {
        int responseCommandStatus = -1;
        try
        {
            int reponseLength = smppAction.instr.readInt();
            int responseCommandId = smppAction.instr.readInt();
            responseCommandStatus = smppAction.instr.readInt();
            int responseSequenceNumber = smppAction.instr.readInt();
            logger.log(Level.INFO,I18NUserUtil.getMsg("java.twofactoraction.SMPP.CustomSMSProvider.detail",reponseLength,responseCommandId,responseCommandStatus,responseSequenceNumber));
        }

        catch (Exception excp)
        {
            logger.log(Level.INFO, "SMS : Exception while send SMS using SMPP is : ", excp.getMessage());
        }
        finally
        {
            if (responseCommandStatus == 0)
            {
                logger.log(Level.INFO, "SMS : SMPP Operation is successful.");
            }
            else
            {
                logger.log(Level.INFO, "SMS : SMPP Operation is failed with response command status ", responseCommandStatus);
            }
        }
        return responseCommandStatus;
    }

    /**
     *
     * @param smppAction
     */
    public static void unBind(SMPPAction smppAction)
    {
        try
        {
            //construct the unbind request
            smppAction.bindOrSubmitBytes = new byte[4]; //initializes 4 bytes
            smppAction.requestlength = 4; //length field is updated after each append

            assignLength(smppAction, smppAction.requestlength);
            append(smppAction, (short) 6); //UNBIND

            append(smppAction, 0); //status field is 0 for the request
            append(smppAction, smppAction.sequenceNumber);
            smppAction.sequenceNumber++;


            //Send message
            logger.log(Level.INFO, " SMS : UnBinding Connection Starts");
            smppAction.out.write(smppAction.bindOrSubmitBytes);
            smppAction.out.flush();
        }
        catch (Exception excp)
        {
            logger.log(Level.INFO, "SMS : Error in un binding SMPP connection", excp.getMessage());
        }
        finally
        {
            try
            {
                smppAction.smppConnection.close();
            }
            catch (Exception excp)
            {
                logger.log(Level.INFO, "SMS : Error in closing socket  connection ", excp.getMessage());
            }
        }
    }

    /**
     *
     * @param smppAction
     * @param value
     */
    public static void assignLength(SMPPAction smppAction, int value)
    {
        byte[] intBytes = intToBytes(value);
        System.arraycopy(intBytes, 0, smppAction.bindOrSubmitBytes, 0, 4);
    }

    /**
     *
     * @param value
     * @return byte[]
     */
    public static byte[] shortToBytes(short value)
    {
        byte[] shortBytes = new byte[2];
        shortBytes[1] = (byte) (value & 0xFF);
        shortBytes[0] = (byte) ((value >> 8) & 0xFF);
        return shortBytes;
    }

    /**
     *
     * @param value
     * @return byte[]
     */
    public static byte[] intToBytes(int value)
    {
        byte[] intBytes = new byte[4];
        intBytes[0] = (byte) ((value >> 24) & 0xFF);
        intBytes[1] = (byte) ((value >> 16) & 0xFF);
        intBytes[2] = (byte) ((value >> 8) & 0xFF);
        intBytes[3] = (byte) (value & 0xFF);
        return intBytes;
    }

    /**
     *
     * @param smppAction
     * @param intValue
     * @return int
     */
    public static int append(SMPPAction smppAction, int intValue)
    {
        return append(smppAction, intToBytes(intValue));
    }


    /**
     *
     * @param smppAction
     * @param data
     * @param offset
     * @param length
     * @return int
     */
    public static int append(SMPPAction smppAction, byte[] data, int offset, int length)
    {
        int oldLength = smppAction.requestlength;
        smppAction.requestlength += length;

        int newCapacity = smppAction.requestlength > smppAction.bindOrSubmitBytes.length ? smppAction.requestlength : smppAction.bindOrSubmitBytes.length;
        if (newCapacity > smppAction.bindOrSubmitBytes.length)
        {
            byte[] newByte = new byte[newCapacity];
            System.arraycopy(smppAction.bindOrSubmitBytes, 0, newByte, 0, smppAction.bindOrSubmitBytes.length);
            smppAction.bindOrSubmitBytes = newByte;
        }
        System.arraycopy(data, offset, smppAction.bindOrSubmitBytes, oldLength, length);
        assignLength(smppAction, smppAction.requestlength);
        return smppAction.requestlength;
    }

    /**
     *
     * @param bytes
     * @return int
     */
    public static int append(SMPPAction smppAction, byte[] bytes)
    {
        return append(smppAction, bytes, 0, bytes.length);
    }


    /**
     *
     * @param smppAction
     * @param data
     * @return int
     */
    public static int append(SMPPAction smppAction, byte data)
    {
        return append(smppAction, new byte[]
                {
                    data
                });
    }

    /**
     *
     * @param smppAction
     * @param string
     * @param nullTerminated
     * @return int
     */
    public static int append(SMPPAction smppAction, String string, boolean nullTerminated)
    {
        if (string != null)
        {
            append(smppAction, string.getBytes());

        }
        if (nullTerminated)
        {
            append(smppAction, (byte) 0);
        }
        return smppAction.requestlength;
    }

    /**
     *
     * @param smppAction
     * @param string
     * @return int
     */
    public static int append(SMPPAction smppAction, String string)
    {
        return append(smppAction, string, true);
    }
}
