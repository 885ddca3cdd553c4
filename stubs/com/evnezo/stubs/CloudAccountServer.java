package com.evnezo.stubs;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the server of the cloud account service (a sign-in service), which is not to be
 * had here. It takes the login the login page hands back (a token) or a login and password (the
 * app's own login screen), names the account, and lists the account's computers and removes them.
 * Its accounts and their computers are only what a run or a test puts in with addAccount and
 * addComputer. Answers come later, on the main thread, as from a server; failWith makes the
 * answers fail (only a test calls it). It also finds a NEAR computer by its computer ID, as the
 * service's relay does: only the computers a run or a test adds with addMachine.
 */
public final class CloudAccountServer {
	/** How an answer fails: none, an unknown login, or what goes wrong on the way or on the server. */
	public enum failure {
		none, wrongLogin, upgradeNeeded, server, ssl, proxy, unknown, noConnection
	}

	public interface answer<T> {
		void done(failure f, T result);
	}

	/** A computer of an account, as the account lists it. */
	public static final class computer {
		public final String machineUID, name, os, address;
		public final String[] protocols;

		computer(String machineUID, String name, String os, String address, String[] protocols) {
			this.machineUID = machineUID;
			this.name = name;
			this.os = os;
			this.address = address;
			this.protocols = protocols;
		}
	}

	private static final class account {
		final String login, password, token = UUID.randomUUID().toString();
		final List<computer> computers = new ArrayList<>();

		account(String login, String password) {
			this.login = login;
			this.password = password;
		}
	}

	private static final List<account> sAccounts = new ArrayList<>();
	private static final Map<String, String> sMachines = new HashMap<>();
	private static failure sFailure = failure.none;

	/** Adds an account; returns the token its login page hands back once the user signs in there. */
	public static String addAccount(String login, String password) {
		account a = new account(login, password);
		sAccounts.add(a);
		return a.token;
	}

	/** os: "windows", "macosx", "linux"; protocols: names such as "VNC", "RDP". */
	public static void addComputer(String login, String machineUID, String name, String os, String address, String... protocols) {
		for (account a : sAccounts)
			if (a.login.equals(login))
				a.computers.add(new computer(machineUID, name, os, address, protocols));
	}

	/** A NEAR computer the service reaches by its computer ID, at address ("host:port"). */
	public static synchronized void addMachine(String machineUID, String address) {
		sMachines.put(machineUID, address);
	}

	/** The address the service reaches the computer with this ID at; null when it knows none. */
	public static synchronized String machineAddress(String machineUID) {
		return sMachines.get(machineUID);
	}

	/** From now on every answer fails so (none: answers again as it should). */
	public static void failWith(failure f) {
		sFailure = f;
	}

	/** No accounts, and answers that do not fail. */
	public static void reset() {
		sAccounts.clear();
		sMachines.clear();
		sFailure = failure.none;
	}

	/** Signs in with a login and password; the answer is the account's token. */
	public static void logIn(String login, String password, answer<String> answer) {
		account found = null;
		for (account a : sAccounts)
			if (a.login.equals(login) && a.password.equals(password))
				found = a;
		reply(answer, found == null ? null : found.token);
	}

	/** The name of the account the token belongs to. */
	public static void account(String token, answer<String> answer) {
		account a = byToken(token);
		reply(answer, a == null ? null : a.login);
	}

	public static void computers(String token, answer<List<computer>> answer) {
		account a = byToken(token);
		reply(answer, a == null ? null : new ArrayList<>(a.computers));
	}

	/** Removes the computers with these machine UIDs from the account; the answer is true. */
	public static void removeComputers(String token, List<String> machineUIDs, answer<Boolean> answer) {
		account a = byToken(token);
		if (a != null && sFailure == failure.none)
			a.computers.removeIf(c -> machineUIDs.contains(c.machineUID));
		reply(answer, a == null ? null : true);
	}

	private static account byToken(String token) {
		for (account a : sAccounts)
			if (a.token.equals(token))
				return a;
		return null;
	}

	/** No result: the login or token is unknown. */
	private static <T> void reply(answer<T> answer, T result) {
		final failure f = sFailure != failure.none ? sFailure : result == null ? failure.wrongLogin : failure.none;
		new Handler(Looper.getMainLooper()).post(() -> answer.done(f, f == failure.none ? result : null));
	}
}
