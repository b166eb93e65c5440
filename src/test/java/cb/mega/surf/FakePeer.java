package cb.mega.surf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cb.mega.Remedy;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

/**
 * Answers a robot's or listener's calls from a map: a getter returns the value put under its
 * name (or zero), a one-argument void call records its argument under its name, and every void
 * call is logged, with this peer's name before it.
 */
final class FakePeer extends HashMap<String, Object> implements InvocationHandler {

	final Remedy robot = new Remedy();
	final List<String> calls;
	private final String name;

	FakePeer() {
		this(new ArrayList<String>(), "");
	}

	FakePeer(List<String> calls, String name) {
		this.calls = calls;
		this.name = name;
		put("getBattleFieldWidth", 800.0);
		put("getBattleFieldHeight", 600.0);
		// Remedy's calls to its peer land in invoke through this proxy.
		robot.setPeer(proxy(ITeamRobotPeer.class));
	}

	<T> T proxy(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] args) {
		Class<?> t = m.getReturnType();
		if (m.getName().equals("equals")) {
			// Identity comparison; otherwise equals would fall through to the default false, even
			// for the proxy itself.
			return proxy == args[0];
		}
		if (t == void.class) {
			calls.add(name + m.getName());
			if (args != null && args.length == 1) {
				// Stored under the setter's own name, so a test reads the last value back with
				// get.
				put(m.getName(), args[0]);
			}
		}
		Object v = get(m.getName());
		// A void call returns null even when a value is stored under its name.
		if (v != null && t != void.class) {
			return v;
		}
		// Unset getters give zero or false; any other return type gets null.
		return t == double.class ? 0.0 : t == int.class ? 0 : t == long.class ? 0L : t == boolean.class ? false : null;
	}
}
