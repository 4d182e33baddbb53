package ${PACKAGE_NAME};

import ${PARENT_FULL_NAME};

/**
 * ${DESC}插件
 */
public class ${NAME} extends ${PARENT_SIMPLE_NAME} {

}
