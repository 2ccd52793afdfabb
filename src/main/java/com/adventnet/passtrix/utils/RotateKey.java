package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs password key rotation from the command line. It exits at once if a server is running.
 * Otherwise it checks that the KeyRotation feature is supported and that this is not a secondary
 * server, initializes the database layer from the conf directory, and calls
 * KeyRotationUtils.rotatePasswords. When the database is not bundled, it first asks whether a
 * current backup exists and rotates only on a yes.
 */
public class RotateKey {

    private static Logger log = Logger.getLogger(RotateKey.class.getName());

    public static void main(String[] args)
    {
        
        if(StandAloneUtils.checkServerRunning())
		{
            if(FeatureEditionMapper.isRAMOnly())
				ConsoleOut.println("\nAMP server is running. Stop the server and try again.");
			else
				ConsoleOut.println("\nPMP server is running. Stop the server and try again.");
            // The exit status is 0 here even though no rotation was done.
            System.exit(0);
        }

        try{

			if(Roles.FeatureRole.get("KeyRotation").isEditionSupported()) {
				if(StandAloneUtils.IS_SLAVE)
				{
					ConsoleOut.println("Key Rotation not allowed in secondary server.");

				}
				else
				{
					String confFileDir = PasstrixliteUtil.getSystemProperty("server.home")+"/conf/";

					try
					{
						PersistenceInitializer.initializeDB(confFileDir);
						PersistenceInitializer.initializeMickey(true);
						// Bundled databases skip the backup question and go straight to rotation.
						if(!RelationalAPI.getInstance().getDBAdapter().isBundledDB())
						{
							ConsoleOut.println("Do you currently possess an up-to-date and reliable database backup?\n1. Yes\n2. No");
							Scanner scanner = new Scanner(System.in);
							String option = scanner.next();
							if(option == null || option.trim().isEmpty())
						{
							ConsoleOut.println("Perform a database backup manually and proceed.");
							System.exit(0);
						}
							option = option.trim();
							// Accepts yes or y in any case, or 1. Any other answer, such as 2 or
							// no, skips rotation without a message and ends with exit status 0.
							if("yes".equalsIgnoreCase(option) || "y".equalsIgnoreCase(option) || "1".equals(option))
							{
                        KeyRotationUtils.rotatePasswords();
							}
						}
						else
						{

							KeyRotationUtils.rotatePasswords();
						}
					}
					catch (Exception e1)
					{
                        // Errors from initialization or rotation are caught here and only their
                        // message is logged, so the outer exit status stays 0.
                        ConsoleOut.println("Error occurred while connecting the database. Check ../logs/rotatekey.log file for more details.\n");
						log.log(Level.INFO, "Error occurred while connecting the database. : {0}", e1.getMessage());
					}
				}
            }

			else
			{
                if(FeatureEditionMapper.isRAMOnly())
					ConsoleOut.println("Upgrade to Enterprise edition to avail this feature. Contact support@vendor-alpha.example for more details.");
				else
					ConsoleOut.println("Upgrade to Enterprise edition to avail this feature. Contact support@vendor-beta.example for more details.");
			}
            System.exit(0);
        }
        catch(Exception e){
            // Only exceptions raised outside the inner try, such as from the feature lookup, reach
            // this point and exit with status 1.
            e.printStackTrace();
            System.exit(1);
        }
        
    }
    
}
