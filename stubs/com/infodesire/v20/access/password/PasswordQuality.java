// Stand-in for the host framework (com.infodesire), which can't be had: a rule of the password
// rules a password breaks.
package com.infodesire.v20.access.password;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

public enum PasswordQuality {
	TOO_SHORT, TOO_FEW_DIGITS, TOO_FEW_SPACES, TOO_FEW_SPECIAL_CHARACTERS, TOO_FEW_LOWER_CASE, TOO_FEW_UPPER_CASE;

	/** The rules the password breaks. */
	public static List<PasswordQuality> check( String password, PasswordManagerConfig config ) {
		List<PasswordQuality> problems = new ArrayList<>();
		check( problems, TOO_SHORT, password.length(), config.getPWMinLength() );
		check( problems, TOO_FEW_DIGITS, count( password, Character::isDigit ), config.getPWMinDigits() );
		check( problems, TOO_FEW_SPACES, count( password, c -> c == ' ' ), config.getPWMinSpace() );
		check( problems, TOO_FEW_SPECIAL_CHARACTERS, count( password, c -> c != ' ' && !Character.isLetterOrDigit( c ) ),
			config.getPWMinSpecialChar() );
		check( problems, TOO_FEW_LOWER_CASE, count( password, Character::isLowerCase ), config.getPWMinLowerCase() );
		check( problems, TOO_FEW_UPPER_CASE, count( password, Character::isUpperCase ), config.getPWMinUpperCase() );
		return problems;
	}

	private static void check( List<PasswordQuality> problems, PasswordQuality problem, long count, int least ) {
		if( count < least ) {
			problems.add( problem );
		}
	}

	private static long count( String password, IntPredicate kind ) {
		return password.chars().filter( kind ).count();
	}
}
