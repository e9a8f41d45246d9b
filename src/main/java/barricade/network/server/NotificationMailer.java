package barricade.network.server;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;

/**
* At the server administrator's request, the server can watch notification
* being sent and generate emails when does occur.<br>
* You usually have to start modifying the notification mail address and then
* enabling the listening capabability through JMX.
*/
public class NotificationMailer implements NotificationMailerMBean,
    NotificationListener, Runnable, MBeanRegistration
{
    private String toEmailAddress = "admin@example.com";
    private String fromEmailAddress = "noreply@example.com";
    private String fromEmailName = "Barricade Server";
    private String smtpServerAddress = "localhost";
    private int smtpServerPort = 25;

    /**
     * Unbounded queue, filled by the thread delivering JMX notifications and drained by the mailer
     * thread.
     */
    private LinkedBlockingQueue<Notification> queue =
        new LinkedBlockingQueue<Notification>();

    private volatile boolean enabled = false;
    private volatile Thread mailerThread = null;

    private ObjectName gameServerMBeanObjectName = null;
    private ObjectName notificationMailerMBeanObjectName = null;
    private MBeanServer mBeanServer;

    private Logger logger = null;

    /**
    * Creates a <code>NotificationMailer</code>
    * @param logger From the game server.
    * @param gameServerName
    *   The game server name handed to the game server's MBean.
    */
    public NotificationMailer(Logger logger, String gameServerName)
    {
        this.logger = logger;

        try
        {
            // A malformed name is only logged, and the field then stays null.
            gameServerMBeanObjectName = new ObjectName(gameServerName);
        }
        catch (MalformedObjectNameException exception)
        {
            logger.finest("Could not create an ObjectName with "
                + gameServerName +" : "+exception.getMessage());
        }
    }

    /**
    * Retrieves the address for which the notifications will be sent to.
    * @return The address the notifications will be sent to.
    */
    public String getToEmailAddress()
    {
        return toEmailAddress;
    }

    /**
    * Sets the address which is to be the recipient of the sent emails when
    * notifications are sent.
    * @param toEmailAddress The recipient email address.
    */
    public void setToEmailAddress(String toEmailAddress)
    {
        this.toEmailAddress = toEmailAddress;
    }

    /**
    * Retrieves the address for which the email are from abnd the administrator
    * can answer to.
    * @return The address the emails are from.
    */
    public String getFromEmailAddress()
    {
        return fromEmailAddress;
    }

    /**
    * Sets the address name from which the email will be seen to come from.
    * @param fromEmailAddress The email address from which the email is from.
    */
    public void setFromEmailAddress(String fromEmailAddress)
    {
        this.fromEmailAddress = fromEmailAddress;
    }

    /**
    * Retrieves the full name of the sender of the email (to be viewed in email
    * client);
    * @return The full name of the email sender.
    */
    public String getFromEmailName()
    {
        return fromEmailName;
    }

    /**
    * Sets the full name of the email sender (to be seen in the email client).
    * @param fromEmailName The full name of the email sender.
    */
    public void setFromEmailName(String fromEmailName)
    {
        this.fromEmailName = fromEmailName;
    }

    /**
    * Retrieves the address of the SMTP server used to send emails.
    * @return The address or name of the SMTP server used to sent emails.
    */
    public String getSmtpServerAddress()
    {
        return smtpServerAddress;
    }

    /**
    * Sets the address or hsot name of the SMTP server used to send emails.
    * @param smtpServerAddress
    *   The host name or address of the SMTP server used to send emails.
    */
    public void setSmtpServerAddress(String smtpServerAddress)
    {
        this.smtpServerAddress = smtpServerAddress;
    }

    /**
    * Retrieves the port of the SMTP server used to send emails.
    * @return The port of the SMTP server used to send emails.
    */
    public int getSmtpServerPort()
    {
        return smtpServerPort;
    }

    /**
    * Sets the port used to send the SMTP messages.
    * @param smtpServerPort
    *   The port through which the SMTP messages will be sent.
    */
    public void setSmtpServerPort(int smtpServerPort)
    {
        this.smtpServerPort = smtpServerPort;
    }

    /**
    * Indicates whether the emailer will sent notifications as emails when
    * available.
    * @return Whether or not mailing is enabled.
    */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
    * Reverse the enabled flag to enable or disable mail sending.<br>
    * When enabling, a new dedicated mailer thread will poll and
    * send the mails from now on.<br>
    * When disabling, it will wait for the thread of dying before continuing.
    */
    public void switchEnabled()
    {
        if (enabled)
            stop();
        else
            start();
    }

    /**
    * Indicates how much notification are currently waiting to be sent as
    * emails.
    * @return The number of notifications in the mailer queue.
    */
    public int getQueuedNotifications()
    {
        return queue.size();
    }

    /**
    * Handles a notification from the associated MBeanServer.<br>
    * The notification is placed in the queue for the mailer thread to
    * send as an email.
    * @param notification The sent notification.
    * @param handback No handback is given through JMX.
    */
    public void handleNotification(Notification notification,
        Object handback)
    {
        // If we are not enabled, we get the hell out of here
        if (!enabled)
            return;

        boolean posted = false;
        try
        {
            // The queue has no capacity bound, so the one second timeout only matters if it ever
            // holds Integer.MAX_VALUE entries. A notification that cannot be posted is logged, not
            // retried.
            posted = queue.offer(notification, 1, TimeUnit.SECONDS);
        }
        catch (InterruptedException exception)
        {
            logger.finest("Interrupted while posting to mailer queue the "
                + "following notification : "+notification);
        }
        if (!posted)
            logger.finest("Could not post to mailer queue "
                +"the following notification : "+notification);
    }

    /**
    * Waits for notification and sends them as emails.<br>
    */
    public void run()
    {
        logger.finest("Notification mailer thread enabled");

        // A thread that stop() left behind in a slow send ends once a new one has replaced it.
        while (enabled && mailerThread == Thread.currentThread())
        {
            // Grabs the next notification and sends it
            Notification notification = null;
            try
            {
                // The one second timeout makes the loop recheck enabled at least once a second.
                // This is what lets stop() end the thread within its five second join.
                notification = queue.poll(1, TimeUnit.SECONDS);
            }
            catch (InterruptedException exception)
            {
            }

            // Null means the timeout expired or the wait was interrupted. Either way, control
            // returns to the enabled check.
            if (notification == null)
                continue;

            sendMail(notification);
        }

        logger.finest("Notification mailer thread stopped");
    }

    /**
    * Send an eamil with the specified notification.
    * @param notification The notification to send.
    */
    private void sendMail(Notification notification)
    {
        // Builds the subject of the email
        String notificationName = notification.getType();
        long sequenceNumber = notification.getSequenceNumber();
        String message = notification.getMessage();

        // Prepares the email
        try
        {
            // The fields are read for each mail, so setter changes apply to the next notification
            // without restarting the thread.
            SimpleEmail mail = new SimpleEmail();
            mail.setFrom(fromEmailAddress, fromEmailName);
            mail.addTo(toEmailAddress);
            // Example: sequence number 7 of type x.y gives the subject "Alert: [Barricade
            // Notification Id 7] x.y".
            mail.setSubject("Alert: [Barricade Notification Id " + sequenceNumber
                    + "] " + notificationName);
            mail.setMsg(message);
            mail.setHostName(smtpServerAddress);
            mail.setSmtpPort(smtpServerPort);
            mail.send();
        }
        catch (EmailException exception)
        {
            logger.finest("Notification mailer could not send the following "
                + "notification : "+notification + "\n ERROR : "
                + exception.getMessage() + " : " + exception.getCause());
            // A failed send is logged and the notification is dropped. There is no retry.
            return;
        }

        logger.finest("Notification Id "+sequenceNumber+" sent as email");
    }

    /**
    * Stores the MBean server and the object name of this MBean before it
    * is registered.
    * @param mBeanServer
    *   The MBeanServer containing the associated MBean.
    * @param name
    *   The ObjectName which is used by the notification mailer's MBean.
    */
    public ObjectName preRegister(MBeanServer mBeanServer, ObjectName name)
        throws Exception
    {
        this.mBeanServer = mBeanServer;
        this.notificationMailerMBeanObjectName = name;

        // Returning the given name unchanged registers the MBean under the caller's name.
        // postRegister and preDeregister then use that name as the listener name.
        return name;
    }

    /**
    * Registers the NotificationMailer with the associated game server.
    * @param registrationDone
    *   Indicates whether or not the MBean was sucessfully regsitered in the
    * MBean server.
    */
    public void postRegister(Boolean registrationDone)
    {
        try
        {
            // Passing this MBean's ObjectName as the listener makes the server forward the game
            // server's notifications to handleNotification. The null filter accepts every
            // notification.
            mBeanServer.addNotificationListener(gameServerMBeanObjectName,
                notificationMailerMBeanObjectName, null, null);
        }
        catch (InstanceNotFoundException exception)
        {
            logger.finest("Could not register notification mailer for game "
                + "server notifications : " +exception.getMessage());
        }
    }

    /**
    * Removes the MBean from the game server's listening list.
    */
    public void preDeregister()
        throws Exception
    {
        // Uses the same pair of names as postRegister, so the listener added there is the one
        // removed.
        mBeanServer.removeNotificationListener(gameServerMBeanObjectName,
            notificationMailerMBeanObjectName);
    }

    /**
    * Nothing is done after the deregister call.
    */
    public void postDeregister()
    {
    }

    /**
    * Starts the emailer thread and listen for notifications.
    */
    private void start()
    {
        // Calling start while enabled would otherwise create a second thread. This guard keeps
        // this path to at most one mailer thread.
        if (enabled)
            return;

        enabled = true;

        // Starts the mailer thread
        mailerThread = new Thread(this);
        mailerThread.setName("Notification mailer");
        mailerThread.start();
    }

    /**
    * Stops the emailer thread.
    */
    private void stop()
    {
        if (!enabled)
            return;

        // Clearing enabled first makes the mailer loop exit at its next check and makes
        // handleNotification drop new notifications.
        enabled = false;

        // Joins with the mailer thread, waiting for it to be
        // terminated
        try
        {
            // Waits at most five seconds. If the thread is still sending a mail, it may outlive
            // this call, and ends after that mail.
            mailerThread.join(5000);
        }
        catch (InterruptedException exception)
        {
            logger.finest("Interrupted while waiting for mailer thread "
                + "death : forcing mailer thread interruption");
            mailerThread.interrupt();
        }
        // The thread reference is dropped and queued notifications are discarded unsent, so
        // re-enabling starts from an empty queue.
        mailerThread = null;

        // Empties its content
        queue.clear();
    }
}
