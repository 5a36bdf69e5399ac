/*
 * Publishes annotated Spring beans as XFire services when the application context starts.
 * initApplicationContext makes sure a service factory exists, building one from an Aegis binding
 * provider, the shared WebAnnotations and an optional validator if none was set. It then walks
 * every bean definition, keeps singleton, non-abstract beans whose class carries a web-service
 * annotation, fetches each one and hands it to postProcessBeforeInitialization. That method builds
 * a service from the bean's class and customizes it with the bean. The setters must run before
 * context start-up, because webAnnotations is read during both the scan and factory creation.
 */
package com.soltario.xfire.spring.remoting;

import com.soltario.logging.LogWrapper;

import java.lang.reflect.Modifier;

import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.aegis.type.TypeMappingRegistry;
import org.codehaus.xfire.annotations.AnnotationServiceFactory;
import org.codehaus.xfire.annotations.AnnotationsValidator;
import org.codehaus.xfire.annotations.WebAnnotations;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.spring.SpringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanIsAbstractException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class Jsr181HandlerMapping extends org.codehaus.xfire.spring.remoting.Jsr181HandlerMapping {
    private WebAnnotations webAnnotations;
    private TypeMappingRegistry typeMappingRegistry;
    private AnnotationsValidator validator;

    public void setValidator(AnnotationsValidator validator) {
        this.validator = validator;
    }

    /* (non-Javadoc)
     * @see org.springframework.context.support.ApplicationObjectSupport#initApplicationContext()
     */
    protected void initApplicationContext() throws BeansException {

        // A factory that was set explicitly is kept, and then typeMappingRegistry and validator
        // have no effect here.
        if (getServiceFactory() == null)
            setServiceFactory(createServiceFactory());

        processBeans(getApplicationContext(), getServiceFactory());

    }

    private void processBeans(ApplicationContext beanFactory, AnnotationServiceFactory serviceFactory) {
        String[] beanNames = beanFactory.getBeanDefinitionNames();

        // The context must be configurable, since bean definitions are read from its underlying
        // bean factory.
        ConfigurableApplicationContext ctxt = (ConfigurableApplicationContext) beanFactory;

        for (int i = 0; i < beanNames.length; i++) {
            String beanName = beanNames[i];

            BeanDefinition def = ctxt.getBeanFactory().getBeanDefinition(beanName);

            // Skip any beans that are prototypes or are already abstract
            if (!def.isSingleton() || def.isAbstract())
                continue;

            Class clazz = null;
            try {
                // The type is checked before getBean, so beans without the annotation are never
                // requested by this scan.
                clazz = beanFactory.getType(beanName);

            }
            catch (BeanIsAbstractException e) {
                // This exception occurs when Spring determines that the bean is abstract before
                // loading its class.
                continue;
            }

            // A null type means Spring could not resolve the class; abstract classes cannot back a
            // service.
            if (clazz == null || Modifier.isAbstract(clazz.getModifiers()))
                continue;

            if (webAnnotations.hasWebServiceAnnotation(clazz)) {
                try {
                    // This may create the bean if it does not exist yet.
                    Object bean = beanFactory.getBean(beanName);

                    if (bean != null) {
                        LogWrapper.debug("XFire postProcessBeforeInitialization " + beanName);
                        postProcessBeforeInitialization(bean, beanName);
                    }

                }
                catch (Exception e) {

                    // A failure for one bean is logged and the loop goes on with the remaining
                    // names.
                    LogWrapper.error("XFire failed to get bean " + beanName,e);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessBeforeInitialization(java.lang.Object, java.lang.String)
     */
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        Class<? extends Object> clazz = null;

        try {
            // The class checked is that of SpringUtils.getUserTarget(bean), not of bean itself; if
            // this throws, clazz stays null and the bean passes through untouched.
            clazz = SpringUtils.getUserTarget(bean).getClass();
        }
        catch (Exception e) {
            LogWrapper.debug("Failed to get the User Target Class of bean " + beanName);
        }

        if (clazz != null && webAnnotations.hasWebServiceAnnotation(clazz)) {

            LogWrapper.debug("Found bean '" + beanName + "' with WebService annotation");

            // Uses the factory prepared in initApplicationContext; customizeService then gets both
            // the bean and the new service.
            Service endpoint = getServiceFactory().create(clazz);
            customizeService(bean, endpoint);

            LogWrapper.debug("WebService created for '" + beanName);
        }

        // The same bean object is returned in every case, so the container keeps using it
        // unchanged.
        return bean;
    }

    private AnnotationServiceFactory createServiceFactory() {
        AegisBindingProvider provider;
        // Without a registry, the provider's default constructor is used.
        if (typeMappingRegistry == null)
            provider = new AegisBindingProvider();
        else
            provider = new AegisBindingProvider(typeMappingRegistry);

        // The same webAnnotations that picks beans in processBeans also drives how their services
        // are built.
        AnnotationServiceFactory serviceFactory =
         new AnnotationServiceFactory(webAnnotations, getXFire()
                .getTransportManager(), provider);

        // The validator is applied only when one was injected; otherwise the factory keeps its own
        // setting.
        if (validator != null)
            serviceFactory.setValidator(validator);

        return serviceFactory;
    }




    public void setWebAnnotations(WebAnnotations webAnnotations) {

        this.webAnnotations = webAnnotations;
    }

    /**
     * @param typeMappingRegistry The typeMappingRegistry to set.
     */
    public void setTypeMappingRegistry(TypeMappingRegistry typeMappingRegistry) {
        this.typeMappingRegistry = typeMappingRegistry;
    }

}
