/*
 * Opens authenticated SSH connections by password or by a parsed private key, wraps each in an
 * interactive Shell, runs commands through that shell and returns their output as text. Setup goes
 * through getSshClient, which builds a connector, sets encrypt-then-MAC on its SSH2 context from a
 * system property and connects; an authenticateConnection overload then decides whether the client
 * is returned or disconnected. The executeCommand(s) methods own the whole lifecycle of connect,
 * open shell, run and close, closing shell then client in a finally block. The checkSshShell
 * methods repeat the setup only to report whether a shell opens, logging exceptions and answering
 * false.
 */
package com.adventnet.passtrix.utils;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pki.api.impl.SSHImpl;
import com.maverick.ssh.ChannelOpenException;
import com.maverick.ssh.PasswordAuthentication;
import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.Shell;
import com.maverick.ssh.ShellProcess;
import com.maverick.ssh.ShellTimeoutException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshClientConnector;
import com.maverick.ssh.SshConnector;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshIOException;
import com.maverick.ssh.components.SshKeyPair;
import com.maverick.ssh2.Ssh2Context;
import com.sshtools.net.SocketTransport;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static helpers and a shared logger with no instance state, so a client or shell
 * handed back to a caller stays the caller's to close.
 */
public class SshShellUtils {

  private static Logger log = Logger.getLogger(SshShellUtils.class.getName());

  private static SshClientConnector getSshConnectionInstance() throws SshException {
    SshClientConnector con = SshConnector.createInstance();
    return con;
  }

  private static SocketTransport getSocketTransport(String sysName,int port) throws IOException {
    SocketTransport sock = new SocketTransport(sysName, port);;
    return sock;
  }
  
  /**
   * A new connector is built on every call, so the encrypt-then-MAC choice is re-read from the
   * system property each time; the client returned is connected but not yet authenticated, and the
   * caller must authenticate and later disconnect it.
   */
  private static SshClient getSshClient(String sysName, int port, String userName) throws SshException,IOException {
    SshClientConnector con = getSshConnectionInstance();
    // context version 2 is the SSH2 context
    if(isETMEnable()) {
		   ((Ssh2Context)((SshConnector)con).getContext(2)).enableETM();
	   }
	   else {
		   ((Ssh2Context)((SshConnector)con).getContext(2)).disableETM();
	   }
    SshClient sshClient = con.connect(getSocketTransport(sysName,port), userName);

    return sshClient;
  }

  private static PasswordAuthentication setPassword(String pass) {
    PasswordAuthentication pwd = new PasswordAuthentication();
    pwd.setPassword(pass);
    return pwd;
  }

  /**
   * Makes one attempt with the given key and returns the client's authenticated state; a rejection
   * is logged and reported as false, leaving the disconnect to the caller.
   */
  private static boolean authenticateConnection(SshClient ssh, PublicKeyAuthentication pwd) throws SshException{
    ssh.authenticate(pwd);
    if (ssh.isAuthenticated()) {
      return true;
    }
    log.log(Level.WARNING, "Authentication Failure for the KeyFile");
    return false;
    
  }
  
  /**
   * Wraps the plain password via setPassword and reports the outcome the same way as the key-based
   * overload.
   */
  private static boolean authenticateConnection(SshClient ssh, String pass) throws SshException {
    PasswordAuthentication pwd = setPassword(pass);
    ssh.authenticate(pwd);
    if (ssh.isAuthenticated()) {
      return true;
    }
    log.log(Level.WARNING,"Authentication Failure for the Password");
    return false;
  }

  /**
   * Returns an authenticated client or null; after a failed login the connection is disconnected
   * before returning, so the caller owns the client only when it is non-null.
   */
  public static SshClient getSshConnection(String sysName,int port,String userName,String pass) throws SshException,IOException {
    SshClient sshClient = getSshClient(sysName, port, userName);
    if(sshClient != null && authenticateConnection(sshClient, pass)) {
      return sshClient;
    }
    closeSshConnection(sshClient);
    return null;
  }

  /**
   * Same contract as the password overload, with the key pair already loaded, for example by
   * getPublicKey.
   */
  public static SshClient getSshConnection(String sysName,int port,String userName,PublicKeyAuthentication pass) throws SshException,IOException {
    SshClient sshClient = getSshClient(sysName, port, userName);
    if(sshClient != null && authenticateConnection(sshClient, pass)) {
      return sshClient;
    }
    closeSshConnection(sshClient);
    return null;
  }

  /**
   * Accepts null and already-disconnected clients, so finally blocks can call it whatever stage
   * setup reached.
   */
  public static void closeSshConnection(SshClient con) {
    if (con != null) {
      if (con.isConnected()) {
        con.disconnect();
      }
    }
  }

  public static Shell getSshShell(SshClient ssh) throws SshIOException,SshException,ChannelOpenException,IOException,ShellTimeoutException {
    Shell shell = new Shell(ssh);
    return shell;
  }
  
  /**
   * Reports whether a password login can open a shell; the shell is opened and closed again in
   * finally. Any exception is logged at INFO and yields false, because checkShell is only set
   * after the shell exists.
   */
  public static boolean checkSshShell(String sysName,int port,String userName,String pass) {
    SshClient sshClient = null;
    Shell shell = null;
    boolean checkShell = false;
    try {
      sshClient = getSshClient(sysName, port, userName);
      if (sshClient != null && authenticateConnection(sshClient, pass)) {
        shell = new Shell(sshClient);
        if (shell!=null) { checkShell = true; }
      }
      else {
        return false;
      }
      return checkShell;
    }
    catch(Exception ex) {
      log.log(Level.INFO,"Exception thrown at checking the profile is vaild with the shell\n"+ex);
    }
    finally {
      closeSshConnection(sshClient);
      // closeSshShell can throw IOException or SshException, so its own try keeps cleanup errors
      // from escaping the finally block and replacing the result.
      try {
        closeSshShell(shell);
      }
      catch (Exception e) {
        log.log(Level.INFO,"Exception thrown at closing the shell while checking\n"+e);
      }
    }
    return checkShell;
  }

  /**
   * Only checks that connecting succeeds, without authenticating; connection errors are thrown to
   * the caller rather than turned into false.
   */
  public static boolean canConnect(String sysName,int port,String userName) throws SshException,IOException {
   SshClient sshClient = null;
   sshClient = getSshClient(sysName, port, userName);
   boolean connected = (sshClient !=null) ? true: false;
   closeSshConnection(sshClient);
   return connected;
  }
  
  /**
   * Delegates with an empty passphrase.
   */
  public static boolean checkSshShell(String sysName,int port,String userName,InputStream pk) {
    return checkSshShell(sysName,port,userName,pk,"");
  }

  /**
   * The stream is cast to ByteArrayInputStream, so any other stream type throws
   * ClassCastException, which the catch turns into false; a key that getPublicKey cannot parse
   * returns false before any connection is made.
   */
  public static boolean checkSshShell(String sysName,int port,String userName,InputStream pk, String passpPhrase) {
    PublicKeyAuthentication pass = null;
    SshClient sshClient = null;
    Shell shell = null;
    boolean checkShell = false;
    try {
      pass = getPublicKey((ByteArrayInputStream) pk, passpPhrase);
      if(pass !=null) {
        sshClient = getSshClient(sysName, port, userName);
        if(sshClient != null && authenticateConnection(sshClient, pass)) {
          shell = new Shell(sshClient);
          if (shell!=null) { checkShell = true; }
        }
        else {
          return false;
        }      
      }
      else {
        return false;
      }
      return checkShell;
    }
    catch(Exception ex) {
      log.log(Level.INFO,"Exception thrown at checking the profile is vaild with the shell\n"+ex);
    }
    finally {
      closeSshConnection(sshClient);
      try {
        closeSshShell(shell);
      }
      catch (Exception e) {
        log.log(Level.INFO,"Exception thrown at closing the shell while checking\n"+e);
      }
    }
    return checkShell;
  }
  
  /**
   * Passes cmd to Shell.su and returns the shell it yields; the overload below also supplies a
   * password.
   */
  public static Shell getSuSshShell(Shell shell,String cmd) throws SshIOException,SshException,IOException, ShellTimeoutException{
    Shell sushell = shell.su(cmd);
    return sushell;
  }
  
  public static Shell getSuSshShell(Shell shell,String cmd,String pass) throws SshIOException,SshException,IOException, ShellTimeoutException{
    Shell sushell = shell.su(cmd,pass);
    return sushell;
  }
  
  /**
   * Skips null and already-closed shells, so cleanup paths can call it more than once.
   */
  public static void closeSshShell(Shell shell) throws IOException,SshException {
    if (shell!=null) {
      if(!shell.isClosed()) {
        shell.close();
      }
    }
  }

  /**
   * Reads the command's output to end of stream and appends lines with no separator, so output
   * "a\nb" comes back as "ab"; a null shell yields null instead of an exception.
   */
  private static String execute(Shell shell,String cmd) throws SshException,IOException{
    if (shell!=null) {
      StringBuilder sb = new StringBuilder();
      ShellProcess process = shell.executeCommand(cmd);
      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      while((line = br.readLine()) != null) {
        sb.append(line);
      }
      return sb.toString();
    }
    return null;
  }

  public static String executeCommandWithShell(Shell shell,String cmd) throws SshException,IOException{
    return execute(shell, cmd);
  }

  /**
   * Runs the commands in order on the same shell, so result[i] holds the joined output of cmd[i].
   */
  public static String[] excecuteCommandsWithShell(Shell shell,String[] cmd) throws SshException,IOException {
    int i =0;
    int cmdlength = cmd.length;
    String[] result = new String[cmdlength+1];
    for(String s:cmd) {
      result[i] = execute(shell,s);
      i++;
    }
    return result;
  }

  /**
   * Opens a password-authenticated connection, runs one command and returns its output; null means
   * the login failed. The finally block closes shell and client on every path, including
   * exceptions.
   */
  public static String executeCommand(String sysName,int port,String userName,String pass,String cmd) throws SshException,IOException,ChannelOpenException,ShellTimeoutException {
    SshClient sshClient = null;
    Shell shell = null;
    try {
      sshClient = getSshConnection(sysName,port,userName,pass);
      if(sshClient == null) {
        return null;
      }
      shell = getSshShell(sshClient);
      if (shell ==null) {
        return null;
      }
      String data = executeCommandWithShell(shell, cmd);
      closeSshConnection(sshClient);
      return data;

    } finally {
        closeSshSession(sshClient, shell);
    }

  }

  /**
   * Key-based counterpart of the method above, with the same null and cleanup rules.
   */
  public static String executeCommand(String sysName,int port,String userName,PublicKeyAuthentication pass,String cmd) throws SshException,IOException,ChannelOpenException,ShellTimeoutException {
    SshClient sshClient = null;
    Shell shell = null;
    try {
      sshClient = getSshConnection(sysName,port,userName,pass);
      if(sshClient == null) {
        return null;
      }
      shell = getSshShell(sshClient);
      if (shell ==null) {
        return null;
      }
      String data = executeCommandWithShell(shell, cmd);
      return data;
    } finally {
         closeSshSession(sshClient, shell);
    }

  }

  /**
   * Runs all commands over one connection and one shell rather than reconnecting per command.
   */
  public static String[] executeCommands(String sysName,int port,String userName,String pass,String[] cmd) throws SshException,IOException,ChannelOpenException,ShellTimeoutException {
    SshClient sshClient = null;
    Shell shell = null;
    try {
      sshClient = getSshConnection(sysName,port,userName,pass);
      if(sshClient == null) {
        return null;
      }
      shell = getSshShell(sshClient);
      if (shell ==null) {
       return null;
      }
      String[] data = excecuteCommandsWithShell(shell, cmd);
       return data;
     } finally {
       closeSshSession(sshClient, shell);
     }

  }

  public static String[] executeCommands(String sysName,int port,String userName,PublicKeyAuthentication pass,String[] cmd) throws SshException,IOException,ChannelOpenException,ShellTimeoutException {
    SshClient sshClient = null;
    Shell shell = null;
    try {
      sshClient = getSshConnection(sysName,port,userName,pass);
      if(sshClient == null) {
        return null;
      }
      shell = getSshShell(sshClient);
      if (shell ==null) {
        return null;
      }
      String[] data = excecuteCommandsWithShell(shell, cmd);
       return data;
     } finally {
       closeSshSession(sshClient, shell);
     }
  }

  /**
   * Closes the shell before the client, so the channel is shut while its connection is still up.
   */
  public static void closeSshSession(SshClient con,Shell shell) throws IOException,SshException {
    closeSshShell(shell);
    closeSshConnection(con);
  }

  /**
   * Parses the key stream, then passes the passphrase only when checkPuttyPassphrase says the key
   * needs one and otherwise decodes with null. Any parse or decrypt error is logged and null
   * returned, which the check methods treat as a failed login.
   */
  public static PublicKeyAuthentication getPublicKey(InputStream keyFile, String passPhrase) {
    PublicKeyAuthentication pk = null;
    SshPrivateKeyFile pkfile = null;
    try {
      pk = new PublicKeyAuthentication();
      if(keyFile !=null) {
        pkfile = SshPrivateKeyFileFactory.parse(keyFile);
      }
      SshKeyPair pair;
      // A null keyFile leaves pkfile null, so this line throws and the catch returns null.
      if (SSHImpl.getInstance().checkPuttyPassphrase(pkfile, pkfile.getFormattedKey())) {
          pair = pkfile.toKeyPair(passPhrase);
      } else {
          pair = pkfile.toKeyPair(null);
      }
      pk.setPrivateKey(pair.getPrivateKey());
      pk.setPublicKey(pair.getPublicKey());
      return pk;
    } catch (Exception e) {
      log.log(Level.INFO,"Exception thrown at parsind the ssh file\n"+e);
    }
    return null;
  }
  
  /**
   * Re-reads the property on every call with default "false"; after trimming, only a
   * case-insensitive "true" enables it, so " TRUE " enables and "yes" disables.
   */
  public static boolean isETMEnable() {
		  String etmSystemProperty = PasstrixliteUtil.getSystemProperty("ssh.etm_hmac.enable", "false").trim();
		  return Boolean.parseBoolean(etmSystemProperty);		
	  }

}
