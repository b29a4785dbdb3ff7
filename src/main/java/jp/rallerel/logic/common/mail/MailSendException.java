package jp.rallerel.logic.common.mail;

/**
 * Thrown from the Gmail send path. There, only the message text of the underlying error is
 * carried, not the cause.
 */
public class MailSendException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new mail send exception.
     */
    public MailSendException()
    {
        super();
    }

    /**
     * Instantiates a new mail send exception.
     *
     * @param message the message
     */
    public MailSendException(String message)
    {
        super(message);
    }

    /**
     * Instantiates a new mail send exception.
     *
     * @param cause the cause
     */
    public MailSendException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Instantiates a new mail send exception.
     *
     * @param message the message
     * @param cause the cause
     */
    public MailSendException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
