/*
 * Turns attribute strings from layout XML into live wiring on a component and keeps no state
 * between calls. Property bindings are checked against a pattern, then split by regex into a
 * property name and an optional converter name; both are looked up in the DataContext, and the
 * Binding is attached to the component under the attribute's styleable index. Commands are
 * resolved by reflection over the CommandContext's public methods, matched either by @Command name
 * or by plain method name. Each matching method is handed to the CommandFactory that
 * CommandFactoryMapper returns for its command type.
 */
package com.paypal.android.base.commons.ui.factories;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.lang.RegexPredicate;
import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.binding.Binding;
import com.paypal.android.base.commons.patterns.mvc.binding.CommandContext;
import com.paypal.android.base.commons.patterns.mvc.binding.DataContext;
import com.paypal.android.base.commons.patterns.mvc.commands.CommandFactory;
import com.paypal.android.base.commons.patterns.mvc.commands.CommandFactoryMapper;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueConverter;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.base.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UIComponentFactory implements IUIComponentFactory {
	
	
	public void handleCommandBinding(Context context, String command, CommandContext commandContext, TypedArray styledAttributes, View view) {
		// Validates the attribute and splits it into names, then matches each name against
		// @Command annotation names, so one attribute can drive several annotated methods.
		final List<String> bindingCommands = getBindingCommands(command);
		for(String name : bindingCommands){
			tryAddCommandHandler(context, commandContext, view, name);
		}
	}
	
	public void handleClickCommand(Context context, String command, CommandContext commandContext, TypedArray styledAttributes, View view){
		// Click and long-click attributes match by Java method name rather than by annotation, and
		// the command type is fixed by the caller.
		tryAddCommandHandler(context, commandContext, view, command, CommandType.CLICK);
	}
	public void handleLongClickCommand(Context context, String command, CommandContext commandContext, TypedArray styledAttributes, View view){
		tryAddCommandHandler(context, commandContext, view, command, CommandType.LONG_CLICK);
	}
	
	public void handlePropertyBinding(DataContext dataContext, TypedArray styledAttributes, com.paypal.android.base.commons.patterns.mvc.binding.UIComponent view, int bindingDefKey){
		// Example: for "{@binding/amount, @converter/currency}" the pattern check passes,
		// getProperty yields "amount", getConverter yields "currency", and a converting binding is
		// attached under bindingDefKey. A value that fails the pattern is rejected before any
		// lookup.
		final String bind = styledAttributes.getString(bindingDefKey);
		Assert.Argument.isValid(isProperyValid(bind), "Invalid binding attribute!"+bind);
		final String property = getProperty(bind);
		final String converter = getConverter(bind);
		setupBinding(dataContext, view, property, converter, bindingDefKey);
	}
	
	
	// Extracts the converter name following "converter/", or "" if none.
	protected String getConverter(String value){
		String converter = "";
		// The lookbehind keeps "converter/" out of the match, and \w+ stops at the first non-word
		// character, such as the closing brace.
		final Pattern pattern = Pattern.compile("(?<=converter/)\\w+");
		Matcher matcher = pattern.matcher(value);
		if(matcher.find()){
			converter = matcher.group(0);
		}
		return converter;
	}
	
	
	// Extracts the property name following "{@binding/", or "" if none.
	protected String getProperty(String value){
		String property = "";
		// The match starts right after "{@binding/" and ends at the first comma, space or brace,
		// so only the property name is returned.
		final Pattern pattern = Pattern.compile("(?<=\\{@binding/)\\w+");
		Matcher matcher = pattern.matcher(value);
		if(matcher.find()){
			property = matcher.group(0);
		}
		return property;
	}

	
	protected void setupBinding(DataContext dataContext, com.paypal.android.base.commons.patterns.mvc.binding.UIComponent component, String propertyID, String propertyConverterID, int bindingDefKey){
		final List<Property> properties = dataContext.getProperties();
		// The property is found by comparing each Property's name() with the id; the first match
		// wins, and no match fails the assertion.
		final Optional<PropertyKeys> property = getPropertyKey(propertyID, properties);
		Assert.Argument.isValid("propertyID", propertyID, property.hasValue());
		// An empty converter id skips the lookup. If the DataContext doesn't know a named
		// converter, the result is absent and the binding is built without one.
		final Optional propertyConverter = TextUtils.isEmpty(propertyConverterID) ? 
				Optional.absent() : dataContext.getPropertyConverter(propertyConverterID);
		Binding binding = propertyConverter.hasValue() ? new Binding(property.getValue(), dataContext, component, (PropertyValueConverter) propertyConverter.getValue()) 
			: new Binding(property.getValue(), dataContext, component); 
		// Keying by the styleable index ties each binding to the attribute it came from, so one
		// component can hold several bindings.
		component.addBinding(bindingDefKey, binding);
	}


	private Optional<PropertyKeys> getPropertyKey(String propertyID, final List<Property> properties) {
		// Linear scan that returns absent when the list is empty or no name matches.
		Optional<PropertyKeys> result = Optional.absent();
		for(Property p : properties){
			if(p.name().equals(propertyID)){
				result = Optional.<PropertyKeys>of(p);
				break;
			}
		}
		return result;
	}


	/**
	 * Hooks up every method of the command context annotated with a {@code Command}
	 * whose name matches the given command.
	 */
	protected void tryAddCommandHandler(Context context, CommandContext commandContext, View view, String command) {
		// getMethods lists only public methods, inherited ones included, and each is made
		// accessible before the factory may invoke it.
		final Method[] methods = commandContext.getClass().getMethods();
		for(Method m : methods){
			if(!m.isAccessible()){
				m.setAccessible(true);
			}
			if(m.isAnnotationPresent(Command.class)){
				final Command commandDef = m.getAnnotation(Command.class);
				// Every annotated method with a matching name goes to the factory for its declared
				// type, so duplicates are all hooked up, and no match leaves the view untouched. A
				// type with no registered factory fails the state assertion.
				if(commandDef.name().equals(command)){
					final Optional<? extends CommandFactory> commandFactory = CommandFactoryMapper.getFactory(commandDef.type());
					Assert.State.isValid(commandFactory.hasValue(), "Invalid Command!");
					commandFactory.getValue().handleCommand(commandContext, view, m);
				}
			}
		}
	}


	/**
	 * Hooks up every method of the command context whose name equals the given
	 * command, using the factory for the given command type.
	 */
	protected void tryAddCommandHandler(Context context, CommandContext commandContext, View view, String command, CommandType type) {
		final Method[] methods = commandContext.getClass().getMethods();
		for(Method m : methods){
			if(!m.isAccessible()){
				m.setAccessible(true);
			}
			final String methodName = m.getName();
			// A null or empty command matches nothing, and overloads that share the name are each
			// passed to the factory.
			if(StringUtils.isNotEmpty(command) && command.equals(methodName)){
				final Optional<? extends CommandFactory> commandFactory = CommandFactoryMapper.getFactory(type);
				Assert.State.isValid(commandFactory.hasValue(), "Invalid Command!");
				commandFactory.getValue().handleCommand(commandContext, view, m);
			}
		}
	}
	
	protected List<String> getBindingCommands(String command){
		Assert.Argument.isValid(isCommandValid(command), "Invalid binding attribute!"+command);
		// Example: "{@binding/save,cancel}" becomes "save,cancel" and then ["save", "cancel"].
		// Entries aren't trimmed, so a space after a comma stays part of the next name.
		String withoutTags = command.replace("{@binding/", "").replace("}","");
		final String[] split = withoutTags.split(",");
		final ArrayList<String> result = new ArrayList<String>();
		Collections.addAll(result, split);
		return result;
	}

	private boolean isCommandValid(String command) {
		// Only letters, commas, underscores and spaces may appear between the tags, so digits or a
		// converter part make a command attribute fail validation.
		final String regex = "\\{@binding/[A-Za-z,_ ]+\\}";
		RegexPredicate predicate = new RegexPredicate(regex);
		return predicate.apply(command);
	}
	
	private boolean isProperyValid(String binding){
		// Allows one name of letters, underscores or spaces, then an optional comma and an
		// optional space, then an optional @converter/ part made of the same characters.
		final String regex = "\\{@binding/[A-Za-z_ ]+[,]?[ ]?(\\@converter/[A-Za-z_ ]+)?\\}";
		RegexPredicate predicate = new RegexPredicate(regex);
		return predicate.apply(binding);
	}
}
