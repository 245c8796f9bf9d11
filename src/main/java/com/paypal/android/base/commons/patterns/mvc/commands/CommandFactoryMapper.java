/*
 * Keeps one static, process-wide table from CommandType to the factory that wires that command
 * type, seeded with plain click and long-click factories.
 */
package com.paypal.android.base.commons.patterns.mvc.commands;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.validation.Assert;

import java.util.HashMap;
import java.util.Map;

public class CommandFactoryMapper {

	private static final Map<CommandType, CommandFactory> FACTORY_MAP;

	static {
		FACTORY_MAP = new HashMap<>();
		// add default mappings
		FACTORY_MAP.put(CommandType.CLICK, new ClickFactory());
		FACTORY_MAP.put(CommandType.LONG_CLICK, new LongClickFactory());
	}

	public static void registerFactory(CommandType commandType, CommandFactory commandFactory) {
		Assert.Argument.isNotNull("CommandType", commandType);
		Assert.Argument.isNotNull("commandFactory", commandFactory);
		// A later registration for the same type replaces the earlier one, including the default
		// CLICK and LONG_CLICK entries.
		FACTORY_MAP.put(commandType, commandFactory);
	}

	public static Optional<? extends CommandFactory> getFactory(CommandType commandType) {
		// Unregistered types yield an absent Optional rather than null.
		return FACTORY_MAP.containsKey(commandType) ? Optional.of(FACTORY_MAP.get(commandType)) : Optional
		        .<CommandFactory> absent();
	}
}
