package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;

public class UserLoginRecord implements Serializable {
}
