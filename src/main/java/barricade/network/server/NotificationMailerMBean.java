package barricade.network.server;

/**
* JMX interface for the game server notification mailer.<br>
* This MBean can be registered in the JMX MBeanServer to allow the
* administrator to listen to game server notifications through emails.
*/
public interface NotificationMailerMBean
{
    /**
    * Retrieves the address for which the notifications will be sent to.
    * @return The address the notifications will be sent to.
    */
    public String getToEmailAddress();

    /**
    * Sets the address which is to be the recipient of the sent emails when
    * notifications are sent.
    * @param toEmailAddress The recipient email address.
    */
    public void setToEmailAddress(String toEmailAddress);

    /**
    * Retrieves the address for which the email are from abnd the administrator
    * can answer to.
    * @return The address the emails are from.
    */
    public String getFromEmailAddress();

    /**
    * Sets the address name from which the email will be seen to come from.
    * @param fromEmailAddress The email address from which the email is from.
    */
    public void setFromEmailAddress(String fromEmailAddress);

    /**
    * Retrieves the full name of the sender of the email (to be viewed in email
    * client);
    * @return The full name of the email sender.
    */
    public String getFromEmailName();

    /**
    * Sets the full name of the email sender (to be seen in the email client).
    * @param fromEmailName The full name of the email sender.
    */
    public void setFromEmailName(String fromEmailName);

    /**
    * Retrieves the address of the SMTP server used to send emails.
    * @return The address or name of the SMTP server used to sent emails.
    */
    public String getSmtpServerAddress();

    /**
    * Sets the address or hsot name of the SMTP server used to send emails.
    * @param smtpServerAddress
    *   The host name or address of the SMTP server used to send emails.
    */
    public void setSmtpServerAddress(String smtpServerAddress);

    /**
    * Retrieves the port of the SMTP server used to send emails.
    * @return The port of the SMTP server used to send emails.
    */
    public int getSmtpServerPort();

    /**
    * Sets the port used to send the SMTP messages.
    * @param smtpServerPort
    *   The port through which the SMTP messages will be sent.
    */
    public void setSmtpServerPort(int smtpServerPort);

    /**
    * Indicates whether the emailer will sent notifications as emails when
    * available.
    * @return Whether or not mailing is enabled.
    */
    public boolean isEnabled();

    /**
    * Reverse the enabled flag to enable or disable mail sending.<br>
    * When enabling, a new dedicated mailer thread will poll and
    * send the mails from now on.<br>
    * When disabling, it will wait for the thread of dying before continuing.
    */
    public void switchEnabled();

    /**
    * Indicates how much notification are currently waiting to be sent as
    * emails.
    * @return The number of notifications in the mailer queue.
    */
    public int getQueuedNotifications();
}
