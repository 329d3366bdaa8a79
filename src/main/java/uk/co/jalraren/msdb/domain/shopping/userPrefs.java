package uk.co.jalraren.msdb.domain.shopping;

import java.io.Serializable;

public class userPrefs implements Serializable {
}
