/*
 * Holds a test mail's subject and body; both start as empty strings and are changed only through
 * the setters.
 */
package DorbeVex.mail;

/**
 * テストメールの件名と本文
 */
public class TestMail {

	private String _subject = "";

	private String _body = "";

	public String getSubject() {
		return _subject;
	}

	public void setSubject(String subject) {
		_subject = subject;
	}

	public String getBody() {
		return _body;
	}

	public void setBody(String body) {
		_body = body;
	}
}
