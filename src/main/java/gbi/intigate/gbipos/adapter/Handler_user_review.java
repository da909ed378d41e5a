/*
 * Holds one sale's four text fields with plain getters and setters; nothing is checked, so null or
 * empty values pass straight through to whatever reads them.
 */
package gbi.intigate.gbipos.adapter;

/**
 * One sales-history row, as Sales_history fills it and offer_review_adapter shows it.
 */
public class Handler_user_review {
	/**
	 * Package-private, so code in this package can reach the fields without the accessors.
	 */
	String TransactionID, Discription, Amount, Date;

	public String getTransactionID() {
		return TransactionID;
	}

	public void setTransactionID(String transactionID) {
		TransactionID = transactionID;
	}

	public String getDiscription() {
		return Discription;
	}

	public void setDiscription(String discription) {
		Discription = discription;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}
}
