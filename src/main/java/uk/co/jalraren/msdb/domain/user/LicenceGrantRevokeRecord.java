package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;

public class LicenceGrantRevokeRecord implements Serializable {
}
