package de.norvovex.timedAction.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.timedaction.CollectedMails;
import com.infodesire.v20.timedaction.PlannedAction;
import com.infodesire.v20.timedaction.TimedActionPlugin;
import com.infodesire.v20.util.TimedActionPlugins;

/**
 * Base of the project's timed action plug-ins: registers the plug-in under its name and hands each
 * planned execution to performAction with its document and recipients.
 */
public abstract class AbstractPlugin implements TimedActionPlugin {

	/** The plug-in finds its recipients itself; the planned execution names none. */
	public static final int NO_RECIPIENTS = 0;

	private final String name;

	/**
	 * Registration happens here, so a subclass is registered under its name before its own
	 * constructor body runs.
	 */
	protected AbstractPlugin( TimedActionPlugins timedActions, String name, int recipientMode ) {
		this.name = name;
		timedActions.register( name, this );
	}

	public String getName() {
		return name;
	}

	/**
	 * Runs one planned execution. Coming from perform, recipients is an empty array, never null.
	 */
	public abstract void performAction( Application application, PlannedAction plannedAction, Document notification, MailRecipient[] recipients, CollectedMails collectedMails );

	@Override
	public void perform( Application application, PlannedAction plannedAction, CollectedMails collectedMails ) {
		// The recipients are always empty (NO_RECIPIENTS), and the document is the planned
		// action's own.
		performAction( application, plannedAction, plannedAction.getDocument(), new MailRecipient[0], collectedMails );
	}
}
