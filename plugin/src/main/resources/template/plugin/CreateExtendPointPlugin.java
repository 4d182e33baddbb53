package ${PACKAGE_NAME};

/**
 * 扩展点插件：实现扩展点接口，并在扩展点配置中登记本类。
 */
public class ${NAME} {

}
