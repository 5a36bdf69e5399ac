/*
 * Checks that Jsr181HandlerMapping, refreshed as a bean in a Spring context, registers annotated
 * singletons as XFire services, takes injected settings, and exposes proxies through
 * postProcessBeforeInitialization. Each test fills settings and registers its beans first, then
 * calls start(); the assertions read the XFire service registry.
 */
package com.soltario.xfire.spring.remoting;

import static org.junit.Assert.*;

import com.soltario.example.Greeter;
import com.soltario.logging.LogWrapper;
import com.soltario.xfire.annotations.jsr181.AnnotationServiceFactory;
import com.soltario.xfire.annotations.jsr181.Jsr181WebAnnotations;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.jws.WebMethod;
import javax.jws.WebService;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.aegis.type.DefaultTypeMappingRegistry;
import org.codehaus.xfire.annotations.AnnotationException;
import org.codehaus.xfire.annotations.AnnotationsValidator;
import org.codehaus.xfire.annotations.WebAnnotations;
import org.codehaus.xfire.service.Service;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.StaticApplicationContext;

public class Jsr181HandlerMappingTest {

	/**
	 * Gives Echo an interface, so ProxyFactory builds an interface-based proxy around it.
	 */
	public interface Echoing {
		String echo(String text);
	}

	/**
	 * The service and operation names differ from the class and method names, so the tests can
	 * tell that the annotations were read.
	 */
	@WebService(serviceName = "EchoService")
	public static class Echo implements Echoing {
		@WebMethod(operationName = "echoText")
		public String echo(String text) {
			return text;
		}
	}

	/**
	 * JUnit makes a new instance for each test, so each test gets its own XFire with an empty
	 * registry, and the service counts stay exact.
	 */
	private final XFire xfire = (XFire) new ClassPathXmlApplicationContext("org/codehaus/xfire/spring/xfire.xml")
			.getBean("xfire");
	private final StaticApplicationContext context = new StaticApplicationContext();
	private final MutablePropertyValues settings = new MutablePropertyValues();

	/** Registers the mapping as the last bean and refreshes the context, as a web app starts it. */
	private Jsr181HandlerMapping start() {
		settings.addPropertyValue("xfire", xfire);
		settings.addPropertyValue("webAnnotations", new Jsr181WebAnnotations());
		context.registerSingleton("mapping", Jsr181HandlerMapping.class, settings);
		context.refresh();
		return (Jsr181HandlerMapping) context.getBean("mapping");
	}

	@Test
	public void exposesAnnotatedSingletonsAndGoesOnPastABeanThatFails() {
		final List<String> errors = new ArrayList<String>();
		// Collects the messages logged through java.util.logging under LogWrapper's name, so the
		// test can see the failure reported for echo.
		Logger logger = Logger.getLogger(LogWrapper.class.getName());
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				errors.add(record.getMessage());
			}
			public void flush() {}
			public void close() {}
		});
		// Rejecting Echo makes the one annotated singleton other than greeter a failure that the
		// mapping must log and skip.
		settings.addPropertyValue("validator", new AnnotationsValidator() {
			public void validate(WebAnnotations annotations, Class clazz) throws AnnotationException {
				if (clazz == Echo.class)
					throw new AnnotationException("rejected");
			}
		});
		context.registerSingleton("echo", Echo.class);
		// Plain lacks @WebService, and the prototype and abstract definitions are not concrete
		// singletons, so none of them should yield a service or an error.
		context.registerSingleton("plain", Object.class);
		context.registerPrototype("prototype", Greeter.class);
		RootBeanDefinition abstractGreeter = new RootBeanDefinition(Greeter.class, null);
		abstractGreeter.setAbstract(true);
		context.registerBeanDefinition("abstract", abstractGreeter);
		context.registerSingleton("greeter", Greeter.class);
		start();

		assertEquals(1, xfire.getServiceRegistry().getServices().size());
		assertTrue(xfire.getServiceRegistry().hasService("Greeter"));
		// Exactly one message, for echo, shows that the other beans were skipped silently and that
		// registration went on to greeter.
		assertEquals("[XFire failed to get bean echo]", errors.toString());
	}

	@Test
	public void buildsItsFactoryWithTheTypeMappingRegistryThatWasSet() {
		DefaultTypeMappingRegistry registry = new DefaultTypeMappingRegistry(true);
		settings.addPropertyValue("typeMappingRegistry", registry);

		// The cast holds only while the mapping builds its factory with an Aegis binding provider.
		AegisBindingProvider provider = (AegisBindingProvider) start().getServiceFactory().getBindingProvider();
		assertSame(registry, provider.getTypeMappingRegistry());
	}

	@Test
	public void keepsAnInjectedServiceFactoryAndBuildsTheServicesWithIt() {
		AnnotationServiceFactory factory = new AnnotationServiceFactory();
		settings.addPropertyValue("serviceFactory", factory);
		context.registerSingleton("greeter", Greeter.class);

		assertSame(factory, start().getServiceFactory());
		// Matching binding providers show that the Greeter service was built by the injected
		// factory, not by a new one.
		assertSame(factory.getBindingProvider(), xfire.getServiceRegistry().getService("Greeter").getBindingProvider());
	}

	@Test
	public void postProcessExposesTheTargetOfAProxyAndReturnsBeansUnchanged() {
		Jsr181HandlerMapping mapping = start();
		// Echo implements Echoing, so this is an interface proxy whose target carries the
		// annotation.
		Object proxy = new ProxyFactory(new Echo()).getProxy();
		Object plain = new Object();

		assertSame(proxy, mapping.postProcessBeforeInitialization(proxy, "echo"));
		assertSame(plain, mapping.postProcessBeforeInitialization(plain, "plain"));
		// The plain object adds nothing; the one service comes from the proxy's target, under
		// Echo's serviceName.
		assertEquals(1, xfire.getServiceRegistry().getServices().size());
		assertTrue(xfire.getServiceRegistry().hasService("EchoService"));
	}

	@Test
	public void factoryReadsTheJsr181Annotations() {
		Service service = new AnnotationServiceFactory().create(Echo.class);

		assertEquals("EchoService", service.getSimpleName());
		assertNotNull(service.getServiceInfo().getOperation("echoText"));
	}
}
