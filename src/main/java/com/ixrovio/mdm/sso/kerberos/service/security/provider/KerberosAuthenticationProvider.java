/*
 * Turns a raw Kerberos service ticket into an authenticated Spring Security token. The ticket
 * bytes are validated first, and the user name from that validation is resolved to platform user
 * details. The rights in those details become the granted authorities of a fresh token, which also
 * keeps the validation result and the original bytes. Spring Security checks supports before
 * calling authenticate.
 */
package com.ixrovio.mdm.sso.kerberos.service.security.provider;

import static com.ixrovio.mdm.sso.kerberos.configuration.SsoKerberosModuleConstants.BEAN_NAME_KERBEROS_AUTHENTICATION_PROVIDER;

import com.ixrovio.mdm.sso.kerberos.service.KerberosUserDetailsService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.kerberos.authentication.KerberosServiceRequestToken;
import org.springframework.security.kerberos.authentication.KerberosTicketValidation;
import org.springframework.security.kerberos.authentication.KerberosTicketValidator;
import org.springframework.stereotype.Component;
import org.unidata.mdm.core.type.security.Right;
import org.unidata.mdm.core.type.security.UserDetails;

@Component(BEAN_NAME_KERBEROS_AUTHENTICATION_PROVIDER)
public class KerberosAuthenticationProvider implements AuthenticationProvider {
	@Autowired
	private KerberosTicketValidator ticketValidator;
	@Autowired
	private KerberosUserDetailsService userDetailsService;

	@Override
	public Authentication authenticate(Authentication authentication) {
		// The cast relies on supports having filtered the input; any other Authentication type
		// would throw ClassCastException here.
		KerberosServiceRequestToken auth = (KerberosServiceRequestToken) authentication;
		byte[] token = auth.getToken();
		// Validation must happen before the user lookup, because the user name comes only from the
		// validated ticket.
		KerberosTicketValidation ticketValidation = ticketValidator.validateTicket(token);
		UserDetails userDetails = userDetailsService.loadUserByUsername(ticketValidation.username());
		KerberosServiceRequestToken responseAuth
				= new KerberosServiceRequestToken(userDetails, ticketValidation, toGrantedAuthority(userDetails.getRights()), token);
		// Carries over whatever request details the incoming token held, since the newly built
		// token starts without them.
		responseAuth.setDetails(authentication.getDetails());
		return responseAuth;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return KerberosServiceRequestToken.class.isAssignableFrom(authentication);
	}

	/**
	 * Each right becomes one authority named by its resource id, in list order with duplicates
	 * kept; a null list gives no authorities instead of failing.
	 */
	private List<GrantedAuthority> toGrantedAuthority(List<Right> rights) {
		if (rights == null) {
			return Collections.emptyList();
		}
		return rights
				.stream()
				.map(Right::resourceId)
				.map(SimpleGrantedAuthority::new)
				.collect(Collectors.toList());
	}
}
