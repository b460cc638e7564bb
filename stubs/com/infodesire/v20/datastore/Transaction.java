// Stand-in for the host framework (com.infodesire), which can't be had: the transaction the
// application's work runs in; the stand-in opens one for each request a user's application handles.
package com.infodesire.v20.datastore;

public class Transaction {
}
