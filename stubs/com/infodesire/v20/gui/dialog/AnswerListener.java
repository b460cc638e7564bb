// Stand-in for the host framework (com.infodesire), which can't be had: told the user's answer to a
// question.
package com.infodesire.v20.gui.dialog;

import com.infodesire.v20.BSM;

public interface AnswerListener {

	void afterAnswer( BSM.Answer answer );
}
